/*
 * Relays the actions that message codes ask for to MainActivity on the main thread, so service
 * callbacks and other senders need no thread handling of their own.
 */
package common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.theme.bloom.of.fireworks.simpletime.MainActivity;

/** 2: bind the launcher's theme service again; 3: refresh the Beautify page's in-use state. */
public class MessageHandler extends Handler {

	private final MainActivity activity;

	public MessageHandler(MainActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 2) {
			activity.bindHomeService();
		} else if (msg.what == 3) {
			ThemeListFragment fragment = MainActivity.getThemeFragment(activity);
			// Null until the Beautify page has been created.
			if (fragment != null) {
				fragment.refreshStatus();
			}
		}
	}
}
