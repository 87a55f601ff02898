/*
 * Queues page notifications for the theme screen and delivers them while MainActivity is attached.
 * attach and detach bracket the activity, send adds a page and tries flush at once, and start
 * flushes what built up while no activity was attached. A page stays queued until its fragment is
 * found and added, so a notice sent before the ViewPager creates that page is delivered on a later
 * flush.
 */
package common;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import app.theme.R;
import app.theme.bloom.of.fireworks.simpletime.MainActivity;

/**
 * Notifications for the pages of the theme screen. Each waits in a queue until an activity is
 * attached (from onResume to onPause) and its page exists; then the Themes and Icons pages reload
 * their lists and the Beautify page refreshes its in-use state.
 */
public class TabNotifier {

	private static final int STATUS = 0;
	private static final int THEMES = 1;
	private static final int ICONS = 2;

	private static TabNotifier instance;

	private final Context context;
	/**
	 * A set, so repeated sends for one page collapse into one delivery, kept in first-sent order.
	 */
	private final Set<Integer> pending = new LinkedHashSet<Integer>();
	private MainActivity activity;

	private TabNotifier(Context context) {
		this.context = context;
	}

	/** One notifier for each application. */
	public static synchronized TabNotifier getInstance(Context context) {
		Context app = context.getApplicationContext();
		// A different application context gets a fresh notifier with an empty queue.
		if (instance == null || instance.context != app) {
			instance = new TabNotifier(app);
		}
		return instance;
	}

	public synchronized void attach(MainActivity activity) {
		this.activity = activity;
	}

	public synchronized void detach(MainActivity activity) {
		// Only the activity that attached may clear itself, so a late detach from an old activity
		// keeps a newer one attached.
		if (this.activity == activity) {
			this.activity = null;
		}
	}

	/** Delivers what waited while no activity was attached. */
	public void start() {
		flush();
	}

	public void sendToThemes() {
		send(THEMES);
	}

	public void sendToIcons() {
		send(ICONS);
	}

	public void sendStatus() {
		send(STATUS);
	}

	private synchronized void send(int page) {
		pending.add(page);
		flush();
	}

	public synchronized void flush() {
		if (activity == null) {
			return;
		}
		for (Iterator<Integer> it = pending.iterator(); it.hasNext();) {
			int page = it.next();
			if (page == STATUS) {
				ThemeListFragment fragment = MainActivity.getThemeFragment(activity);
				if (fragment == null || !fragment.isAdded()) {
					continue;
				}
				fragment.refreshStatus();
			} else {
				Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(
						"android:switcher:" + R.id.view_pager + ":" + page);
				if (!(fragment instanceof FragmentFactory.PackageListFragment) || !fragment.isAdded()) {
					continue;
				}
				((FragmentFactory.PackageListFragment) fragment).reload();
			}
			// Removal happens only after delivery, so skipped pages stay for the next flush.
			it.remove();
		}
	}
}
