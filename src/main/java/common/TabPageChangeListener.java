/*
 * Turns page selections of the theme screen's ViewPager into TabNotifier notices, so the Themes or
 * Icons list reloads when it is shown; scroll events are ignored.
 */
package common;

import android.support.v4.view.ViewPager;

import app.theme.bloom.of.fireworks.simpletime.MainActivity;

/** Selecting the Themes or Icons page notifies that page. */
public class TabPageChangeListener implements ViewPager.OnPageChangeListener {

	private final MainActivity activity;

	public TabPageChangeListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		// Position 0, the Beautify page, gets no notice here.
		if (position == 1) {
			TabNotifier.getInstance(activity).sendToThemes();
		} else if (position == 2) {
			TabNotifier.getInstance(activity).sendToIcons();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
