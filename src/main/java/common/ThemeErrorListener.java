/*
 * Handles a failed home package request by logging it together with the home package the activity
 * already holds.
 */
package common;

import app.theme.bloom.of.fireworks.simpletime.MainActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/** The home package stays unknown, so the fallback of bindHomeService stands. */
public class ThemeErrorListener implements Response.ErrorListener {

	private static final String TAG = "ThemeErrorListener";

	private final MainActivity activity;

	public ThemeErrorListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// getHomePackage is read when the failure arrives, so the log shows the fallback in use at
		// that moment.
		Logger.e(TAG, "home pkg request failed, home stays " + activity.getHomePackage() + ": " + error);
	}
}
