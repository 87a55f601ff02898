/*
 * A started service that owns one receiver for minute ticks and battery changes and turns them
 * into widget redraws. Every start runs updateWidgets once. The receiver, registered in onCreate
 * and removed in onDestroy, redraws on each tick and gives the battery clock a new percentage on
 * each battery change. START_STICKY asks the system to recreate the service if its process is
 * killed.
 */
package app.theme.bloom.of.fireworks.simpletime;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

/**
 * Keeps the placed widgets current while any of them is placed: each start and each minute tick
 * redraws them, and each battery change redraws the battery clock with the new level.
 */
public class WidgetUpdateService extends Service {

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				// Percent = level*100/scale in integer math, e.g. level 45 of scale 50 gives 90;
				// the default of 100 applies only when the scale extra is missing.
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				if (isPlaced(context, ClockWidgetProvider2.class)) {
					ClockWidgetProvider2.updateBatteryLevel(context, level * 100 / scale);
				}
			} else {
				updateWidgets(context);
			}
		}
	};

	public static void start(Context context) {
		context.startService(new Intent(context, WidgetUpdateService.class));
	}

	public static void requestUpdate(Context context) {
		start(context);
	}

	/**
	 * True when at least one instance of that provider is on a home screen.
	 */
	public static boolean isPlaced(Context context, Class<?> provider) {
		return AppWidgetManager.getInstance(context)
				.getAppWidgetIds(new ComponentName(context, provider)).length > 0;
	}

	private static void updateWidgets(Context context) {
		if (isPlaced(context, ClockWidgetProvider.class)) {
			ClockWidgetProvider.refresh(context);
		}
		if (isPlaced(context, ClockWidgetProvider2.class)) {
			// Redraws the battery clock with the level it already holds, so a tick updates its
			// time without a new battery reading.
			ClockWidgetProvider2.updateBatteryLevel(context, ClockWidgetProvider2.batteryLevel);
		}
		if (isPlaced(context, WeatherWidgetProvider.class)) {
			WeatherWidgetProvider.refresh(context);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(receiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		updateWidgets(this);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
