/*
 * Reads an installed package's versionCode through the package manager.
 */
package common;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionHelper {

	/** The versionCode of an installed package, 0 when it is not installed. */
	public static int getVersionCode(Context context, String pkg) {
		try {
			return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// An installed package whose versionCode is 0 looks the same as an absent one.
			return 0;
		}
	}
}
