/*
 * Builds list pages of the installed apps that answer one intent action. create picks the action
 * from a type code and passes it in the arguments bundle. The fragment queries the PackageManager
 * with that action when its activity is created, shows each app's label, and on a tap starts the
 * matching activity with the same action.
 */
package common;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.theme.R;

public class FragmentFactory {

	/** Declared by launcher themes, this one included (MainActivity in the manifest). */
	public static final String THEME_ACTION = "app.cobo.launcher.THEME";
	/** Declared by icon packs. */
	public static final String ICON_PACK_ACTION = "org.adw.launcher.THEMES";

	/** 101: the installed launcher themes; 102: the installed icon packs. */
	public static Fragment create(int type) {
		Bundle args = new Bundle();
		// Any type other than 102 falls back to the theme action.
		args.putString("action", type == 102 ? ICON_PACK_ACTION : THEME_ACTION);
		Fragment fragment = new PackageListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/** The installed apps that declare one action, a row each; a tap opens the app. */
	public static class PackageListFragment extends ListFragment {

		/**
		 * Kept in the same order as the adapter's labels, so a list position indexes straight into
		 * it.
		 */
		private List<ResolveInfo> apps;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setEmptyText(getString(R.string.list_empty));
			reload();
		}

		@Override
		public void onResume() {
			super.onResume();
			// A notification for this page may have waited until the page existed.
			TabNotifier.getInstance(getActivity()).flush();
		}

		public void reload() {
			PackageManager pm = getActivity().getPackageManager();
			// Flag 0 asks for every matching activity, not only the default ones.
			apps = pm.queryIntentActivities(new Intent(getArguments().getString("action")), 0);
			List<CharSequence> labels = new ArrayList<CharSequence>();
			for (ResolveInfo info : apps) {
				labels.add(info.loadLabel(pm));
			}
			setListAdapter(new ArrayAdapter<CharSequence>(getActivity(),
					android.R.layout.simple_list_item_1, labels));
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			ActivityInfo info = apps.get(position).activityInfo;
			// setClassName targets the chosen app's activity directly.
			startActivity(new Intent(getArguments().getString("action"))
					.setClassName(info.packageName, info.name));
		}
	}
}
