/*
 * Stand-in for the home launcher app.cobo.launcher, a host program that is not part of this
 * project: its theme service (app.cobo.launcher.remote_service) keeps the current theme package,
 * and the launcher is installed with a HOME activity through Robolectric's shadows.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import common.ThemeService;

public class LauncherStandIn extends ThemeService.Stub {

	public static final String PKG = "app.cobo.launcher";

	public String currentPkg;

	public LauncherStandIn(String currentPkg) {
		this.currentPkg = currentPkg;
	}

	@Override
	public String getCurrentPkg() {
		return currentPkg;
	}

	@Override
	public void resetTheme() {
		currentPkg = "";
	}

	@Override
	public void applyTheme(String pkg) {
		currentPkg = pkg;
	}

	/** Installs the launcher, whose theme service starts with currentPkg as the current theme. */
	public static LauncherStandIn install(String currentPkg) {
		LauncherStandIn launcher = new LauncherStandIn(currentPkg);
		installHome(PKG);
		launcher.serve();
		return launcher;
	}

	/** Answers each bind of the launcher's theme service with this binder. */
	public void serve() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("app.cobo.launcher.remote_service").setPackage(PKG),
				new ComponentName(PKG, PKG + ".ThemeService"), this);
	}

	/** Installs a package with an activity that answers the HOME intent. */
	public static ComponentName installHome(String pkg) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName home = new ComponentName(pkg, pkg + ".Home");
		pm.addActivityIfNotPresent(home);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(home, filter);
		return home;
	}
}
