/*
 * Stand-in for an Android 16 class that Robolectric 4.18.1's ShadowWallpaperManager names in its
 * method signatures: android-all 35 lacks it, and without it WallpaperManager can't load on SDK 35.
 * Only its name is needed.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
