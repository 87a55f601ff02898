/*
 * Stand-in for the start-up of the outside services (analytics) that the theme screen calls
 * first: nothing in this app uses them, so it starts nothing and only logs the call.
 */
package common;

import android.content.Context;

public class AppInitializer {

	public static void init(Context context) {
		Logger.d("AppInitializer", "init " + context.getPackageName());
	}
}
