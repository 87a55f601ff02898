/*
 * Builds the tap action for the clock from an intent that shows alarms, and first checks that some
 * activity can handle that intent.
 */
package common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

public class PendingIntentFactory {

	/** A tap on the clock opens the alarm clock app; null when no app shows alarms. */
	public static PendingIntent create(Context context) {
		Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			return null;
		}
		return PendingIntent.getActivity(context, 0, intent, 0);
	}
}
