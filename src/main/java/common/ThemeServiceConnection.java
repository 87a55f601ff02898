/*
 * Receives the bind and unbind callbacks for the launcher's theme service, stores the service
 * interface on MainActivity, and posts message 3 so MessageHandler refreshes the Beautify page on
 * the main thread.
 */
package common;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.theme.bloom.of.fireworks.simpletime.MainActivity;

/** Hands the launcher's theme service to the activity, then refreshes the Beautify page. */
public class ThemeServiceConnection implements ServiceConnection {

	private final MainActivity activity;

	public ThemeServiceConnection(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.themeService = ThemeService.Stub.asInterface(service);
		MainActivity.getHandler(activity).sendEmptyMessage(3);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Cleared on disconnect so that refreshStatus shows Apply again.
		activity.themeService = null;
		MainActivity.getHandler(activity).sendEmptyMessage(3);
	}
}
