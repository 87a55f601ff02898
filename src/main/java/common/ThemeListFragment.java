/*
 * Builds the Beautify page's buttons and keeps Apply's label in step with the launcher's theme
 * service held by MainActivity. refreshStatus runs when the view is created, and again through
 * MessageHandler and TabNotifier when the service connects or drops or when the page is notified.
 */
package common;

import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.theme.R;
import app.theme.bloom.of.fireworks.simpletime.MainActivity;

/**
 * The Beautify page: the theme's preview, Apply (showing whether the theme is in use) and
 * Wallpaper, which opens the live wallpaper chooser.
 */
public class ThemeListFragment extends Fragment {

	private Button applyButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.theme_list_fragment, container, false);
		applyButton = view.findViewById(R.id.apply);
		applyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).applyTheme();
			}
		});
		view.findViewById(R.id.wallpaper).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started from the activity, so that MainActivity.onActivityResult gets request 111.
				getActivity().startActivityForResult(
						new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), 111);
			}
		});
		refreshStatus();
		return view;
	}

	/** Shows on the Apply control whether this theme is the launcher's current one. */
	public void refreshStatus() {
		MainActivity activity = (MainActivity) getActivity();
		// It is called from outside too, so it returns when the view does not exist yet or the
		// fragment has left its activity.
		if (applyButton == null || activity == null) {
			return;
		}
		boolean inUse = false;
		// When the service is not bound yet or has disconnected, the label stays Apply.
		if (activity.themeService != null) {
			try {
				// equals on our own package name is false when getCurrentPkg returns null.
				inUse = activity.getPackageName().equals(activity.themeService.getCurrentPkg());
			} catch (RemoteException e) {
				// A failed remote call leaves the label at Apply.
				Logger.e("ThemeListFragment", "theme service: " + e);
			}
		}
		applyButton.setText(inUse ? R.string.theme_in_use : R.string.apply);
	}
}
