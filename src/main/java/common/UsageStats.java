/*
 * Keeps counters for each event in private preferences.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

/** Counts each event in the preferences "usage_stats", under the event's name. */
public class UsageStats {

	/**
	 * Synchronized because reading and incrementing are two steps; apply updates the in-memory
	 * values at once, so the next call reads the new count.
	 */
	public static synchronized void record(Context context, String event) {
		SharedPreferences prefs = context.getSharedPreferences("usage_stats", Context.MODE_PRIVATE);
		prefs.edit().putInt(event, prefs.getInt(event, 0) + 1).apply();
	}
}
