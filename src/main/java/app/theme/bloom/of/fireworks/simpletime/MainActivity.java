/*
 * Hosts the theme screen. On creation it reads the launch extras and works out which home app to
 * talk to: from the intent, from an HTTP lookup, or from an installed-package check. It then
 * builds a tabbed pager and binds a remote service in that home app. Applying the theme goes
 * through the bound ThemeService when it is connected; otherwise the user is sent to pick a home
 * app. Helper classes such as the listeners, handler and service connection read and write this
 * activity's fields through the static accessors at the end.
 */
package app.theme.bloom.of.fireworks.simpletime;

import common.AnalyticsTracker;
import common.AppInitializer;
import common.BaseActivity;
import common.FragmentFactory;
import common.HomePackageStore;
import common.LauncherUtils;
import common.Logger;
import common.MessageHandler;
import common.ScreenUtil;
import common.TabNotifier;
import common.TabPageChangeListener;
import common.ThemeErrorListener;
import common.ThemeListFragment;
import common.ThemeResponseListener;
import common.ThemeService;
import common.ThemeServiceConnection;
import common.UrlBuilder;
import common.UrlConstants;
import common.UsageStats;
import common.VersionHelper;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.theme.R;
import app.theme.view.PagerSlidingTabStrip;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

public class MainActivity extends BaseActivity {

	private static final String TAG = "MainActivity";

	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private String[] tabTitles;
	private String[] internalTitles;
	private WallpaperInfo wallpaperInfo;
	private ThemeListFragment themeFragment;
	/**
	 * Starts equal to initialTab. setupTabs clamps it to a valid page before selecting that page.
	 */
	private int currentTab;
	/**
	 * Comes from the "currenttab" extra and defaults to 0. It chooses the first page shown, and
	 * onResume uses it to pick which tab notification to send.
	 */
	private int initialTab;
	public ThemeService themeService = null;
	private String ownPkg;
	private String homePkg;
	private String appName;
	/**
	 * Read and changed only through getRequestCount and incrementRequestCount.
	 */
	private int requestCount = 0;
	private boolean fromLauncher = false;
	private String selectedPkg;
	private boolean onLauncher = false;
	private String requestedPkg;
	/**
	 * Lets onResume skip its service check on the first resume, because onCreate has just started
	 * the bind.
	 */
	private boolean firstResume = true;
	private static boolean debugEnabled = false;
	
	public Object lock = new Object();

	private Handler handler = new MessageHandler(this);

	private ServiceConnection serviceConnection = new ThemeServiceConnection(
			this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		AnalyticsTracker.setKey("ANALYTICS_APP_KEY");

		AnalyticsTracker.setPackage(getPackageName());

		AppInitializer.init(this);

		firstResume = true;

		setContentView(R.layout.main_activity);

		Intent intent = getIntent();

		String from = intent.getStringExtra("from");

		// Calling equals on the literal gives false when the "from" extra is missing, instead of
		// throwing.
		if ("launcher".equals(from)) {

			fromLauncher = true;
		}

		onLauncher = intent.getBooleanExtra("onlauncher", false);

		homePkg = intent.getStringExtra("home");

		appName = getString(R.string.app_name);

		initialTab = intent.getIntExtra("currenttab", 0);

		// With no home package in the intent, one is requested over HTTP. A package that was
		// passed in is saved right away.
		if (TextUtils.isEmpty(homePkg)) {

			String reqUrl = UrlConstants.BASE_URL + UrlBuilder.buildHomePkgUrl(this);

			requestHomePackage(reqUrl);

		} else {

			HomePackageStore.save(getApplicationContext(), homePkg);

		}

		tabTitles = new String[] { getString(R.string.beautify),
				getString(R.string.themes), getString(R.string.icons) };

		internalTitles = new String[] { getString(R.string.app_name) };

		setupTabs();

		bindHomeService();

		// Sent only after setupTabs and bindHomeService, so the handler runs with the pager built
		// and homePkg settled.
		handler.sendEmptyMessage(3);

		loadWallpaperInfo();

		// The returned flag is ignored here; only the stored version code and the usage record
		// matter.
		handleVersionChange(getApplicationContext());

	}

	private void requestHomePackage(String reqUrl) {

		Logger.d(TAG, "request pkg url:" + reqUrl);

		JsonObjectRequest req = new JsonObjectRequest(reqUrl, null,
				new ThemeResponseListener(this), new ThemeErrorListener(this));

		req.setTag("obj");

		// Each attempt times out after 3500 ms, with up to 3 retries. A backoff multiplier of 1.0
		// keeps every retry at 3500 ms, so there are at most 4 attempts.
		req.setRetryPolicy(new DefaultRetryPolicy(3500, 3, 1.0f));

		// The stored home package is cleared before the request is queued, so whatever is stored
		// afterwards depends on the response or error listener.
		HomePackageStore.clear();

		ThemeApp.getRequestQueue().add(req);

	}

	public String getHomePackage() {

		return homePkg;

	}

	public void bindHomeService() {

		Logger.d(TAG, "bindHomeService pkg:" + homePkg);

		// Fallback when nothing was supplied: if that fixed package is installed, it becomes the
		// home package and is saved.
		if (TextUtils.isEmpty(homePkg)) {

			if (LauncherUtils.isInstalled(this, "app.cobo.launcher")) {

				homePkg = "app.cobo.launcher";

				HomePackageStore.save(getApplicationContext(), homePkg);

			}

		}

		if (!TextUtils.isEmpty(homePkg)) {

			Intent serviceIntent = new Intent("app.cobo.launcher.remote_service");

			serviceIntent.setPackage(homePkg);

			// The connection is reported later through serviceConnection, so code in this class
			// can run while themeService is still null. applyTheme, onActivityResult and onResume
			// check for that.
			bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);

		} else {

			// Reached only when no home package is known. The same action is then bound without a
			// target package.
			Intent intent = new Intent("app.cobo.launcher.remote_service");
			bindService(intent, serviceConnection, BIND_AUTO_CREATE);

		}

	}

	private void loadWallpaperInfo() {

		wallpaperInfo = WallpaperManager.getInstance(this).getWallpaperInfo();

	}

	private void setupTabs() {

		viewPager = findViewById(R.id.view_pager);
		tabStrip = findViewById(R.id.tabs);

		tabStrip.setTabMetrics(ScreenUtil.dpToPx(20.0f), ScreenUtil.dpToPx(20.0f),
				ScreenUtil.dpToPx(3.0f));

		tabStrip.setTextSize(ScreenUtil.spToPx(14.0f));
		tabStrip.setTextColorStateList(R.color.theme_tab_title_text_selector);

		String is_internal = getResources().getString(R.string.internal);

		// The "internal" string resource selects the tab set. "true" gives the single internal
		// title with larger text, a transparent indicator and tabs that do not expand. "false"
		// gives the three titled tabs.
		if (null != is_internal && is_internal.equals("true")) {

			viewPager.setAdapter(new ThemePagerAdapter(
					getSupportFragmentManager(), internalTitles));
			tabStrip.setTextSize(ScreenUtil.spToPx(16.0f));
			tabStrip.setIndicatorColor(getResources().getColor(
					R.color.transparent));
			tabStrip.setShouldExpand(false);
		} else if (is_internal.equals("false")) {

			viewPager.setAdapter(new ThemePagerAdapter(
					getSupportFragmentManager(), tabTitles));
			tabStrip.setIndicatorColor(getResources().getColor(R.color.white));
			tabStrip.setShouldExpand(true);
		}

		// A limit of 3 keeps every page of the three-tab set alive once it has been created.
		viewPager.setOffscreenPageLimit(3);

		currentTab = initialTab;

		// The strip is hidden only for a non-internal set with at most one page; otherwise it is
		// linked to the pager.
		if (viewPager.getAdapter().getCount() <= 1
				&& is_internal.equals("false")) {

			tabStrip.setVisibility(View.GONE);

		} else {

			tabStrip.setViewPager(viewPager);

			// Keeps the requested tab inside 0..count-1. With 3 pages, 5 becomes min(2, max(0, 5))
			// = 2, and -1 becomes 0.
			int current = Math.min(viewPager.getAdapter().getCount() - 1, Math.max(0, currentTab));
	
			Logger.d(TAG, "current:" + current);
			
			viewPager.setCurrentItem(current);

		}

		tabStrip.setOnPageChangeListener(new TabPageChangeListener(this));

	}

	/**
	 * Page count and titles come from the array it is given, and positions map to fragments in
	 * getItem.
	 */
	class ThemePagerAdapter extends FragmentPagerAdapter {

		private final String[] titles;

		public ThemePagerAdapter(FragmentManager fm, String[] titles) {

			super(fm);

			this.titles = titles;

		}

		@Override
		public Fragment getItem(int pos) {

			Fragment f = null;

			// FragmentPagerAdapter calls getItem only when a page's fragment is not already held
			// by the manager. Position 0 then creates a new ThemeListFragment, stores it in
			// themeFragment and returns that same object. Positions other than 0, 1 and 2 fall
			// back to code 101.
			if (pos == 0) {

				themeFragment = new ThemeListFragment();
				f = getThemeFragment(MainActivity.this);

			} else if (1 == pos) {

				f = FragmentFactory.create(101);

			} else if (2 == pos) {

				f = FragmentFactory.create(102);

			} else {

				f = FragmentFactory.create(101);

			}

			return f;

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public int getCount() {

			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return titles[position];
		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// unbindService throws IllegalArgumentException when the connection was never registered;
		// that exception is ignored here.
		try {
			unbindService(serviceConnection);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onResume() {

		super.onResume();

		if (debugEnabled) {

			Log.d(TAG, "onResume");
		}

		// On later resumes, if no service is connected, message 2 is posted to the handler.
		if (!firstResume
				&& (null == themeService)) {

			handler.sendEmptyMessage(2);
		}

		firstResume = false;

		// Attached here and detached in onPause, so the notifier holds this activity only while it
		// is in the foreground.
		TabNotifier.getInstance(getApplicationContext()).attach(this);
		
		TabNotifier.getInstance(getApplicationContext()).start();

		sendTabNotification();

	}
	
	private void sendTabNotification(){
		
		// Runs on every resume. A start tab of 1 notifies themes and 2 notifies icons; 0 or any
		// other value sends nothing.
		if(initialTab!=0){
			
			if(initialTab==1){
				
				TabNotifier.getInstance(getApplicationContext()).sendToThemes();
						
						Logger.i(TAG,"--------------sendTabNotificationToThemes");
			
			}else if(initialTab==2){
				
				TabNotifier.getInstance(getApplicationContext()).sendToIcons();
				
				Logger.i(TAG,"--------------sendTabNotificationToIcons");				
				
			}
			
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 111 compares the live wallpaper with the one read in onCreate. getWallpaperInfo
		// returns null for a static wallpaper, so this branch runs only when a live wallpaper is
		// now set and its component differs. For example, static before and live after leads to
		// home being launched.
		if (requestCode == 111) {

			WallpaperInfo checkInfo = WallpaperManager.getInstance(this)
					.getWallpaperInfo();

			if (checkInfo != null
					&& (wallpaperInfo == null || !wallpaperInfo.getComponent()
							.equals(checkInfo.getComponent()))) {

					LauncherUtils.launchHome(this, homePkg);
					
					try {

						// Without a service connection home still opens, but no theme is sent.
						if (null != themeService) {
							themeService.applyTheme(getPackageName());
						}

					} catch (RemoteException e) {
						if(debugEnabled){
							e.printStackTrace();
						}
						
					}

					finish();
		
			}
		}

	}

	@Override
	protected void onPause() {

		super.onPause();

		// Broadcast on every pause and carries this package name.
		Intent intent = new Intent("app.cobo.launcher.theme.apk_action.OPENED");

		intent.putExtra("pkg", getPackageName());

		sendBroadcast(intent);

		TabNotifier.getInstance(getApplicationContext()).detach(this);

	}

	public void applyHomePackage() {

		Logger.d(TAG, "mHomePkg:" + homePkg);

		// The saved home default is cleared first, so the selection prompt is shown again.
		LauncherUtils.clearHomeDefaults(this);

		LauncherUtils.promptHomeSelection(this, appName, homePkg);

	}

	// 功能：设置本主题为当前主题。
	public void applyTheme() {

		try {

			ownPkg = getPackageName();

			ComponentName defaultHome = LauncherUtils
					.getDefaultHomeComponent(this);

			// When connected, the service's current package decides between "already in use" and
			// applying this theme.
			if (null != themeService) {

				if (themeService.getCurrentPkg().equals(ownPkg)) {

					if (null == defaultHome) {

						// 当前Launcher为系统
						themeService.resetTheme();
					}

					Toast.makeText(getApplicationContext(),
							R.string.theme_is_using, Toast.LENGTH_SHORT).show();

					if (!onLauncher) {

						LauncherUtils.launchHome(this, homePkg);

					} else {

						// Opened from the launcher: result 5 is returned instead of launching
						// home.
						setResult(5);
					}
					finish();

				} else {
					// Another theme is active. Home is launched unless the activity was opened
					// from the launcher, then this package is applied and result 5 is set.
					if (!onLauncher) {

						LauncherUtils.launchHome(this, homePkg);
					}

					themeService.applyTheme(ownPkg);

					setResult(5);
					finish();

				}

			} else {

				// Without a service connection, the user is sent to choose a home app and the
				// notifier reports status.
				applyHomePackage();

				TabNotifier.getInstance(getApplicationContext()).sendStatus();
			}

			// Runs after either branch unless a RemoteException skipped it.
			TabNotifier.getInstance(getApplicationContext()).flush();

		} catch (RemoteException e) {

			if(debugEnabled){

				e.printStackTrace();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns true only when the saved code is 0, meaning none was stored; the current code is
	 * then saved and "new_user" recorded. A higher current code is saved and recorded as "up_user"
	 * and returns false. For example, saved 10 and current 12 stores 12. An equal or lower code
	 * changes nothing.
	 */
	public static boolean handleVersionChange(Context context) {
		int savedCode = getSavedVersionCode(context);
		// 代表当前时新用户或用户从没有此功能的版本升级上来
		if (savedCode == 0) {
			// save current versionCode
			int versionCode = VersionHelper.getVersionCode(context,
					context.getPackageName());
			saveVersionCode(context, versionCode);
			UsageStats.record(context, "new_user");
			return true;
		} else {
			int versionCode = VersionHelper.getVersionCode(context,
					context.getPackageName());
			if (versionCode > savedCode) {
				saveVersionCode(context, versionCode);
				UsageStats.record(context, "up_user");
			}
		}

		return false;

	}

	/**
	 * Synchronized on the class together with getSavedVersionCode. apply() writes to disk in the
	 * background.
	 */
	public static synchronized void saveVersionCode(Context context,
			int versionCode) {
		SharedPreferences prefs = context.getSharedPreferences(
				"main_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("versioncode", versionCode);
		editor.apply();
	}

	public static synchronized int getSavedVersionCode(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("main_prefs", Context.MODE_PRIVATE);
		// Gives 0 when the key is absent, which handleVersionChange treats as a new user.
		return prefs.getInt("versioncode", 0);
	}

	public static int getRequestCount(MainActivity mainActivity) {
		return mainActivity.requestCount;
	}

	public static String getSelectedPkg(MainActivity mainActivity) {
		return mainActivity.selectedPkg;
	}

	/**
	 * Post-increment returns the old count: with a count of 0 it returns 0 and leaves the field at
	 * 1.
	 */
	public static int incrementRequestCount(MainActivity mainActivity) {
		return mainActivity.requestCount++;
	}

	public static String getHomePkg(MainActivity mainActivity) {
		return mainActivity.homePkg;
	}

	/**
	 * Like the other setters here, returns the value it stored.
	 */
	public static String setHomePkg(MainActivity mainActivity, String pkg) {
		mainActivity.homePkg = pkg;
		return pkg;
	}

	public static Handler getHandler(MainActivity mainActivity) {
		return mainActivity.handler;
	}

	public static String setRequestedPkg(MainActivity mainActivity,
			String pkg) {
		mainActivity.requestedPkg = pkg;
		return pkg;
	}

	/**
	 * Returns the fragment most recently created for pager position 0, or null before that page
	 * exists.
	 */
	public static ThemeListFragment getThemeFragment(
			MainActivity mainActivity) {
		return mainActivity.themeFragment;
	}

	public static boolean isDebugEnabled() {
		return debugEnabled;
	}

	public static String getRequestedPkg(MainActivity mainActivity) {
		return mainActivity.requestedPkg;
	}

	public static String setSelectedPkg(MainActivity mainActivity,
			String pkg) {
		mainActivity.selectedPkg = pkg;
		return pkg;
	}

}
