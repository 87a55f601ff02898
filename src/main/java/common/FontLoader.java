/*
 * Caches each Typeface by asset path in a static map, so every widget redraw after the first
 * reuses the same object; synchronized keeps two callers from creating the same font twice.
 */
package common;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/** Typefaces from the font files under assets/, each loaded once. */
public class FontLoader {

	private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

	public static synchronized Typeface load(Context context, String path) {
		Typeface typeface = cache.get(path);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), path);
			cache.put(path, typeface);
		}
		return typeface;
	}
}
