/*
 * Starts and stops the widget update service from the enabled and disabled callbacks of the widget
 * providers.
 */
package common;

import android.content.Context;
import android.content.Intent;

import app.theme.bloom.of.fireworks.simpletime.ClockWidgetProvider;
import app.theme.bloom.of.fireworks.simpletime.ClockWidgetProvider2;
import app.theme.bloom.of.fireworks.simpletime.WeatherWidgetProvider;
import app.theme.bloom.of.fireworks.simpletime.WidgetUpdateService;

/** The update service runs from the first placed widget of the three until the last is removed. */
public class WidgetLifecycle {

	public static void onEnabled(Context context) {
		WidgetUpdateService.start(context);
	}

	public static void onDisabled(Context context) {
		// Another widget kind may still be placed, so the service stops only when none of the
		// three kinds remains.
		if (!WidgetUpdateService.isPlaced(context, ClockWidgetProvider.class)
				&& !WidgetUpdateService.isPlaced(context, ClockWidgetProvider2.class)
				&& !WidgetUpdateService.isPlaced(context, WeatherWidgetProvider.class)) {
			context.stopService(new Intent(context, WidgetUpdateService.class));
		}
	}
}
