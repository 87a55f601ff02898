/*
 * Takes the theme server's JSON answer, adopts the named home package in the activity, stores it,
 * and then binds that launcher's theme service.
 */
package common;

import org.json.JSONObject;

import android.text.TextUtils;

import app.theme.bloom.of.fireworks.simpletime.MainActivity;

import com.android.volley.Response;

/** The theme server's answer names this theme's home launcher package under "home". */
public class ThemeResponseListener implements Response.Listener<JSONObject> {

	private static final String TAG = "ThemeResponseListener";

	private final MainActivity activity;

	public ThemeResponseListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(JSONObject response) {
		// optString gives an empty string for a missing key, so the empty check covers both a
		// missing and a blank value.
		String pkg = response.optString("home");
		Logger.d(TAG, "home pkg:" + pkg);
		if (TextUtils.isEmpty(pkg)) {
			return;
		}
		MainActivity.setHomePkg(activity, pkg);
		HomePackageStore.save(activity.getApplicationContext(), pkg);
		activity.bindHomeService();
	}
}
