package common;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/** Pager adapter of the theme screen, each page a Fragment kept by the FragmentManager. */
public abstract class PagerFragmentAdapter extends FragmentPagerAdapter {

	public PagerFragmentAdapter(FragmentManager fm) {
		super(fm);
	}
}
