/*
 * Robolectric tests of MainActivity as the launcher opens it. A StandInServer answers the home
 * package request, and LauncherStandIn installs a home app with its theme service. The tests check
 * the saved home package, the bound service, the Apply label, the outcomes of Apply and the live
 * wallpaper result. Each test gets a fresh server, which is stopped afterwards. open builds the
 * activity up to resumed and calls Phone.idle before the tests assert.
 */
package app.theme.bloom.of.fireworks.simpletime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.widget.Button;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.util.ReflectionHelpers;

import stubs.LauncherStandIn;
import stubs.Phone;
import stubs.StandInServer;
import sun.misc.Unsafe;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final String own = app.getPackageName();
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Opens the theme screen as the launcher does, with home unless it is null. */
	private ActivityController<MainActivity> open(String home, boolean onLauncher) {
		// These are the launcher's extras; with onlauncher set to true, the reset case of Apply
		// ends without opening home, as the third case below shows.
		Intent intent = new Intent(app, MainActivity.class).putExtra("from", "launcher")
				.putExtra("onlauncher", onLauncher);
		if (home != null) {
			intent.putExtra("home", home);
		}
		// setup runs the activity through create, start, resume and visible.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		Phone.idle();
		return controller;
	}

	private static Button button(MainActivity activity, int id) {
		// Reads buttons from the Beautify page's view, so that page must already be created.
		return MainActivity.getThemeFragment(activity).getView().findViewById(id);
	}

	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void homeExtraIsSavedAndItsThemeServiceShowsTheStatus() {
		// install's argument is the theme the launcher reports as current; here it is this app, so
		// the label must read as in use.
		LauncherStandIn launcher = LauncherStandIn.install(own);
		MainActivity activity = open(LauncherStandIn.PKG, false).get();
		// The home extra is stored under home_pkg in main_prefs.
		assertEquals(LauncherStandIn.PKG, app.getSharedPreferences("main_prefs", 0).getString("home_pkg", null));
		assertSame(launcher, activity.themeService);
		assertEquals(app.getString(R.string.theme_in_use), button(activity, R.id.apply).getText().toString());
	}

	@Test
	public void withoutHomeTheThemeServerNamesTheLauncher() throws Exception {
		LauncherStandIn.install("other.theme");
		MainActivity activity = open(null, false).get();
		// Two bindings are expected: first to the fallback launcher at start, then another once
		// the server names the home.
		Phone.waitFor(() -> shadowOf(app).getBoundServiceConnections().size() == 2);
		// The request path carries this app's package unchanged, since a package name holds
		// nothing that Uri.encode escapes.
		assertEquals("/home?pkg=" + own, server.requests.get(0));
		assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
		assertEquals(LauncherStandIn.PKG, MainActivity.getHomePkg(activity));
	}

	@Test
	public void serverErrorLeavesTheFallbackLauncher() throws Exception {
		LauncherStandIn launcher = LauncherStandIn.install("other.theme");
		// With no homes known to the server, the request fails and the failure is only logged.
		server.homes.clear();
		MainActivity activity = open(null, false).get();
		Phone.waitFor(() -> !ShadowLog.getLogsForTag("ThemeErrorListener").isEmpty());
		assertEquals(1, ShadowLog.getLogsForTag("ThemeErrorListener").size());
		// Only the fallback binding happened, and its service stays bound.
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		assertEquals(LauncherStandIn.PKG, MainActivity.getHomePkg(activity));
		assertSame(launcher, activity.themeService);
	}

	@Test
	public void resumeWithoutServiceBindsAgain() {
		// installHome adds a home activity without a theme service, so nothing binds at first.
		LauncherStandIn.installHome(LauncherStandIn.PKG);
		ActivityController<MainActivity> controller = open(LauncherStandIn.PKG, false);
		assertNull(controller.get().themeService);
		LauncherStandIn launcher = new LauncherStandIn(own);
		launcher.serve();
		// Pausing and resuming with no service bound must bind again, this time reaching the
		// service started just before.
		controller.pause().resume();
		Phone.idle();
		assertSame(launcher, controller.get().themeService);
	}

	@Test
	public void applyHasThreeOutcomes() {
		// another theme is current: this one is applied, home opens, the result is 5
		LauncherStandIn launcher = LauncherStandIn.install("other.theme");
		MainActivity activity = open(LauncherStandIn.PKG, false).get();
		button(activity, R.id.apply).performClick();
		assertEquals(own, launcher.currentPkg);
		assertEquals(5, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		assertEquals(LauncherStandIn.PKG, nextStarted().getPackage());

		// this theme is current and a default home exists: no reset, home opens
		activity = open(LauncherStandIn.PKG, false).get();
		button(activity, R.id.apply).performClick();
		assertEquals(app.getString(R.string.theme_is_using), ShadowToast.getTextOfLatestToast());
		assertEquals(own, launcher.currentPkg);
		assertEquals(LauncherStandIn.PKG, nextStarted().getPackage());
		assertTrue(activity.isFinishing());

		// ... with no default home (two homes) and onlauncher: reset, result 5, no home
		ComponentName otherHome = LauncherStandIn.installHome("com.example.home");
		// With the chooser forced, the default home query resolves to none.
		shadowOf(app.getPackageManager()).setShouldShowActivityChooser(true);
		activity = open(LauncherStandIn.PKG, true).get();
		button(activity, R.id.apply).performClick();
		// The empty string is what the reset leaves as the current theme.
		assertEquals("", launcher.currentPkg);
		assertEquals(5, shadowOf(activity).getResultCode());
		assertNull(nextStarted());

		// no theme service: the default home is cleared and the home choice shown
		IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		// Makes otherHome the preferred home, so the clear has something to remove.
		app.getPackageManager().addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, null, otherHome);
		activity = open("com.example.home", false).get();
		// com.example.home offers no theme service, so Apply takes the path without a service.
		assertNull(activity.themeService);
		button(activity, R.id.apply).performClick();
		assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
		// No preferred activities remain after the clear.
		assertEquals(0, app.getPackageManager().getPreferredActivities(new ArrayList<IntentFilter>(),
				new ArrayList<ComponentName>(), null));
		// The screen stays open so the user can choose.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void newLiveWallpaperAppliesTheTheme() throws Exception {
		LauncherStandIn launcher = LauncherStandIn.install("other.theme");
		MainActivity activity = open(LauncherStandIn.PKG, false).get();
		button(activity, R.id.wallpaper).performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, request.intent.getAction());
		assertEquals(111, request.requestCode);

		// No live wallpaper is set yet, so the result alone changes nothing and the screen stays
		// open.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertFalse(activity.isFinishing());

		setLiveWallpaper(new ComponentName("com.example.live", "com.example.live.Waves"));
		// With a live wallpaper now set, the same result applies the theme, opens home and
		// finishes the screen.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals(own, launcher.currentPkg);
		assertEquals(LauncherStandIn.PKG, nextStarted().getPackage());
		assertTrue(activity.isFinishing());

		// no theme service: home still opens and the screen closes
		shadowOf(app).declareActionUnbindable("app.cobo.launcher.remote_service");
		activity = open(LauncherStandIn.PKG, false).get();
		assertNull(activity.themeService);
		setLiveWallpaper(new ComponentName("com.example.live", "com.example.live.Stars"));
		// Called directly because no chooser was started on this screen.
		activity.onActivityResult(111, Activity.RESULT_OK, null);
		assertEquals(LauncherStandIn.PKG, nextStarted().getPackage());
		assertTrue(activity.isFinishing());
	}

	/** The phone's live wallpaper becomes the service wallpaper (WallpaperInfo has no public maker). */
	private static void setLiveWallpaper(ComponentName service) throws Exception {
		// Unsafe.allocateInstance creates a WallpaperInfo without running a constructor, and the
		// fields it needs are then set by reflection.
		Field field = Unsafe.class.getDeclaredField("theUnsafe");
		field.setAccessible(true);
		WallpaperInfo info = (WallpaperInfo) ((Unsafe) field.get(null)).allocateInstance(WallpaperInfo.class);
		ResolveInfo resolve = new ResolveInfo();
		resolve.serviceInfo = new ServiceInfo();
		resolve.serviceInfo.packageName = service.getPackageName();
		resolve.serviceInfo.name = service.getClassName();
		// mService is the private field holding the wallpaper service's ResolveInfo.
		ReflectionHelpers.setField(info, "mService", resolve);
		// The shadow's static wallpaperInfo is what WallpaperManager reports as the current live
		// wallpaper under Robolectric.
		ReflectionHelpers.setStaticField(ShadowWallpaperManager.class, "wallpaperInfo", info);
	}
}
