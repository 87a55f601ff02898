/*
 * Finds and opens the phone's home screen app. launchHome targets a given launcher package when it
 * is installed, getDefaultHomeComponent reads which home activity the system would open without
 * asking, clearHomeDefaults drops that preference, and promptHomeSelection shows a chooser over
 * all home activities. All of them build the same MAIN/HOME intent, so they agree on what counts
 * as a home app.
 */
package common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

public class LauncherUtils {

	private static final String TAG = "LauncherUtils";

	private static Intent homeIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
	}

	public static boolean isInstalled(Context context, String pkg) {
		try {
			// getPackageInfo throws NameNotFoundException for an absent package, and that
			// exception becomes false.
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Opens the home screen, of homePkg when that is installed. */
	public static void launchHome(Context context, String homePkg) {
		// NEW_TASK lets a context that is not an activity start the home activity.
		Intent intent = homeIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (!TextUtils.isEmpty(homePkg) && isInstalled(context, homePkg)) {
			intent.setPackage(homePkg);
		}
		context.startActivity(intent);
	}

	/** The home activity that opens by default, null when none is chosen. */
	public static ComponentName getDefaultHomeComponent(Context context) {
		ResolveInfo info = context.getPackageManager().resolveActivity(homeIntent(),
				PackageManager.MATCH_DEFAULT_ONLY);
		if (info == null || info.activityInfo == null
				|| "android".equals(info.activityInfo.packageName)) {
			return null;
		}
		return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
	}

	/** Forgets the default home, so that the next start of home asks the user. */
	public static void clearHomeDefaults(Context context) {
		ComponentName home = getDefaultHomeComponent(context);
		if (home != null) {
			context.getPackageManager().clearPackagePreferredActivities(home.getPackageName());
		}
	}

	/** Lets the user choose the home app, titled with this theme's name. */
	public static void promptHomeSelection(Context context, String title, String homePkg) {
		Logger.d(TAG, "choose home, theme launcher:" + homePkg);
		context.startActivity(Intent.createChooser(homeIntent(), title)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
