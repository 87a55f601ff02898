/*
 * Holds the home launcher package in a static field and writes it to the main_prefs file under
 * home_pkg; apply saves it in the background.
 */
package common;

import android.content.Context;

/** The home launcher package of this theme, kept in memory and in the preferences. */
public class HomePackageStore {

	private static String homePkg;

	public static void save(Context context, String pkg) {
		homePkg = pkg;
		context.getSharedPreferences("main_prefs", Context.MODE_PRIVATE).edit()
				.putString("home_pkg", pkg).apply();
	}

	/** Forgets the package in memory only; the saved one stays. */
	public static void clear() {
		homePkg = null;
	}
}
