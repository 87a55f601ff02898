package app.theme.bloom.of.fireworks.simpletime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import common.FragmentFactory;
import common.TabNotifier;
import stubs.LauncherStandIn;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private LauncherStandIn launcher;

	@Before
	public void installLauncher() {
		// Every test starts with another package as the launcher's theme, so this app is not the
		// theme in use until a test sets currentPkg.
		launcher = LauncherStandIn.install("other.theme");
	}

	/** Opens the theme screen as the launcher does. */
	private ActivityController<MainActivity> open(int tab) {
		Intent intent = new Intent(app, MainActivity.class).putExtra("from", "launcher")
				.putExtra("home", LauncherStandIn.PKG).putExtra("currenttab", tab);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		// setup() runs create through resume; idling afterwards runs the work those steps posted
		// before any check reads the pages.
		Phone.idle();
		return controller;
	}

	private static ViewPager pager(MainActivity activity) {
		return activity.findViewById(R.id.view_pager);
	}

	private static Fragment page(MainActivity activity, int position) {
		return activity.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.view_pager + ":" + position);
	}

	private static List<String> rows(MainActivity activity, int position) {
		ListAdapter adapter = ((ListFragment) page(activity, position)).getListAdapter();
		List<String> rows = new ArrayList<String>();
		// Each row is the adapter item's toString(), so an empty page gives an empty list; a page
		// that is not a ListFragment makes the cast throw.
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(adapter.getItem(i).toString());
		}
		return rows;
	}

	private ComponentName installApp(String pkg, String action) {
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		ComponentName component = new ComponentName(pkg, pkg + ".Main");
		// The activity is added only if it is absent, so installing one package twice keeps one
		// entry; its filter holds just the action, so a query by that action finds it.
		pm.addActivityIfNotPresent(component);
		pm.addIntentFilterForActivity(component, new IntentFilter(action));
		return component;
	}

	@Test
	public void requestedTabIsClampedToThePages() {
		assertEquals(0, pager(open(0).get()).getCurrentItem());
		assertEquals(2, pager(open(2).get()).getCurrentItem());
		// Tab 5 is past the last of the three pages, 0 to 2, and the pager lands on page 2.
		assertEquals(2, pager(open(5).get()).getCurrentItem());
	}

	@Test
	public void pagesShowTheThemeTheInstalledThemesAndIconPacks() {
		// The pack is installed before the screen opens, so the icon page lists it on its first
		// load.
		ComponentName pack = installApp("com.example.icons", FragmentFactory.ICON_PACK_ACTION);
		MainActivity activity = open(0).get();
		ViewGroup strip = activity.findViewById(R.id.tabs);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < strip.getChildCount(); i++) {
			titles.add(((TextView) strip.getChildAt(i)).getText().toString());
		}
		assertEquals(Arrays.asList("Beautify", "Themes", "Icons"), titles);
		strip.getChildAt(2).performClick();
		assertEquals(2, pager(activity).getCurrentItem());

		View beautify = page(activity, 0).getView();
		assertNotNull(beautify.findViewById(R.id.apply));
		assertNotNull(beautify.findViewById(R.id.wallpaper));
		// The themes page holds one row, this app's name, and the icon page holds one row, for the
		// pack.
		assertEquals(Arrays.asList(app.getString(R.string.app_name)), rows(activity, 1));
		assertEquals(1, rows(activity, 2).size());
		((ListFragment) page(activity, 2)).getListView().performItemClick(null, 0, 0);
		// Tapping the first icon row starts the pack's activity, the component installed above.
		assertEquals(pack, shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void launchTabAndPageChangesNotifyTheirPages() {
		ActivityController<MainActivity> controller = open(1);
		MainActivity activity = controller.get();
		// Both apps appear after the screen opened, so the pages loaded at launch do not list them
		// yet.
		installApp("com.example.theme", FragmentFactory.THEME_ACTION);
		installApp("com.example.icons", FragmentFactory.ICON_PACK_ACTION);
		assertEquals(1, rows(activity, 1).size());
		controller.pause().resume();
		// Pausing and resuming rereads the tab the screen was opened on, which now also lists the
		// installed theme.
		assertEquals(2, rows(activity, 1).size());

		// The icon page was not reread on resume, and switching the pager to it makes it reload
		// and show the pack.
		assertEquals(0, rows(activity, 2).size());
		pager(activity).setCurrentItem(2);
		assertEquals(1, rows(activity, 2).size());
	}

	@Test
	public void notificationWaitsWhileTheActivityIsDetached() {
		ActivityController<MainActivity> controller = open(0);
		MainActivity activity = controller.get();
		controller.pause();
		installApp("com.example.icons", FragmentFactory.ICON_PACK_ACTION);
		TabNotifier.getInstance(app).sendToIcons();
		// While the activity is paused, sendToIcons does not reach the page; the page catches up
		// on resume, so the notification is not lost.
		assertEquals(0, rows(activity, 2).size());
		controller.resume();
		assertEquals(1, rows(activity, 2).size());
	}

	@Test
	public void statusNotificationRefreshesTheBeautifyPage() {
		MainActivity activity = open(0).get();
		Button apply = page(activity, 0).getView().findViewById(R.id.apply);
		assertEquals(app.getString(R.string.apply), apply.getText().toString());
		// Once this app is the launcher's current theme, a status notification turns the apply
		// button's text into theme_in_use.
		launcher.currentPkg = app.getPackageName();
		TabNotifier.getInstance(app).sendStatus();
		assertEquals(app.getString(R.string.theme_in_use), apply.getText().toString());
	}

	@Test
	public void leavingTheScreenBroadcastsOpened() {
		open(0).pause();
		Intent sent = null;
		// Only the last OPENED broadcast is kept; if none was sent, sent stays null and
		// getStringExtra throws a NullPointerException.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("app.cobo.launcher.theme.apk_action.OPENED".equals(intent.getAction())) {
				sent = intent;
			}
		}
		assertEquals(app.getPackageName(), sent.getStringExtra("pkg"));
	}

	@Test
	public void versionTrackingCountsNewAndUpgradingUsers() {
		open(0);
		SharedPreferences stats = app.getSharedPreferences("usage_stats", 0);
		// Opening once on a fresh install counts one new user and saves the installed version
		// code, 1.
		assertEquals(1, stats.getInt("new_user", 0));
		assertEquals(1, MainActivity.getSavedVersionCode(app));

		// Raising the installed versionCode to 3 makes handleVersionChange count one upgrading
		// user and save 3.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 3;
		assertFalse(MainActivity.handleVersionChange(app));
		assertEquals(1, stats.getInt("up_user", 0));
		assertEquals(3, MainActivity.getSavedVersionCode(app));

		// With 9 saved, above the installed 3, the call counts no further upgrade and the saved
		// code stays 9.
		MainActivity.saveVersionCode(app, 9);
		assertFalse(MainActivity.handleVersionChange(app));
		assertEquals(1, stats.getInt("up_user", 0));
		assertEquals(9, MainActivity.getSavedVersionCode(app));
	}
}
