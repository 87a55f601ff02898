/*
 * Robolectric tests for the clock and weather widgets. Widgets are placed through
 * WidgetHostShadow, the update service is started and run, and the tests compare the bitmaps the
 * widgets show. The time is set by replacing the default time zone, which restoreZone puts back
 * after each test. One test follows the update service from the first placed widget until it stops
 * after the last one goes.
 */
package app.theme.bloom.of.fireworks.simpletime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.provider.Settings;
import android.widget.ImageView;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import stubs.Phone;
import stubs.WidgetHostShadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class ClockWidgetsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shadow.extract works because the config installs WidgetHostShadow for AppWidgetManager.
	 */
	private final WidgetHostShadow host = Shadow.extract(AppWidgetManager.getInstance(app));
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** The bitmap that the placed widget shows. */
	private Bitmap shown(int widget, int image) {
		// The casts expect the widget's ImageView to hold a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) host.getViewFor(widget).findViewById(image)).getDrawable()).getBitmap();
	}

	/** Redraws the widgets with the local time now at hour:mm (days later) and the 12/24 setting. */
	private Bitmap drawAt(int hour, int days, String hourFormat, int widget, int image) {
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// The offset moves local time to the wanted hour. At 14:mm UTC, hour 21 with days 0 gives
		// +7 h, and hour 9 with days -1 gives -29 h, which is the same clock time a day earlier.
		TimeZone.setDefault(new SimpleTimeZone(((hour - utcHour) + 24 * days) * 3600000, "test"));
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, hourFormat);
		WidgetUpdateService.requestUpdate(app);
		Phone.runStartedServices();
		// Copied so that later redraws, or recycling of the widget's own bitmap, cannot change
		// what is compared.
		return shown(widget, image).copy(Bitmap.Config.ARGB_8888, false);
	}

	/** The same minute throughout: 9:mm in 24 h equals 21:mm in 12 h; 21:mm in 24 h differs. */
	private void assertFollowsTheHourSetting(int widget, int image) throws InterruptedException {
		// Waits out the last five seconds of a minute, so the four draws below fall in the same
		// minute and differ only by their settings.
		while (System.currentTimeMillis() % 60000 > 55000) {
			Thread.sleep(200);
		}
		Bitmap nine = drawAt(9, 0, "24", widget, image);
		// 21:mm in 12-hour form must draw exactly like 9:mm in 24-hour form.
		assertTrue(nine.sameAs(drawAt(21, 0, "12", widget, image)));
		assertFalse(nine.sameAs(drawAt(21, 0, "24", widget, image)));
		// A day earlier changes the weekday or date, so the image must differ.
		assertFalse(nine.sameAs(drawAt(9, -1, "24", widget, image)));
	}

	@Test
	public void clockDrawsTimeAndWeekday() throws Exception {
		int widget = host.createWidget(ClockWidgetProvider.class, R.layout.widget_main);
		assertFollowsTheHourSetting(widget, R.id.widget);
	}

	@Test
	public void batteryClockDrawsTimeDateAndBackground() throws Exception {
		int widget = host.createWidget(ClockWidgetProvider2.class, R.layout.widget_main_2);
		assertFollowsTheHourSetting(widget, R.id.widget_2);
		Bitmap bitmap = shown(widget, R.id.widget_2);
		// The pixel at mid-width, 85% of the way down, must have the background's colour.
		assertEquals(0xFF1A237E, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() * 85 / 100));
	}

	@Test
	public void batteryChangesRedrawTheBatteryClockThroughTheService() {
		int widget = host.createWidget(ClockWidgetProvider2.class, R.layout.widget_main_2);
		Phone.runStartedServices();
		Bitmap before = shown(widget, R.id.widget_2).copy(Bitmap.Config.ARGB_8888, false);
		// A battery broadcast of 75 out of 100 must reach the service and redraw the second clock.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 75).putExtra(BatteryManager.EXTRA_SCALE, 100));
		Phone.idle();
		assertEquals(75, ClockWidgetProvider2.batteryLevel);
		assertFalse(before.sameAs(shown(widget, R.id.widget_2)));
	}

	@Test
	public void serviceRunsFromTheFirstToTheLastWidgetAndRedrawsEachMinute() {
		int clock = host.createWidget(ClockWidgetProvider.class, R.layout.widget_main);
		// Placing the first widget already starts the service.
		assertEquals(WidgetUpdateService.class.getName(),
				shadowOf(app).peekNextStartedService().getComponent().getClassName());
		int weather = host.createWidget(WeatherWidgetProvider.class, R.layout.widget_main_3);
		Phone.runStartedServices();
		Bitmap clockBitmap = shown(clock, R.id.widget);
		Bitmap before = clockBitmap.copy(Bitmap.Config.ARGB_8888, false);
		Bitmap weatherBefore = shown(weather, R.id.widget_3).copy(Bitmap.Config.ARGB_8888, false);
		// Shifting the zone by an hour makes the next tick draw a different hour.
		TimeZone.setDefault(new SimpleTimeZone(zone.getRawOffset() + 3600000, "test"));
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		Phone.idle();
		assertFalse(before.sameAs(shown(clock, R.id.widget)));
		assertFalse(weatherBefore.sameAs(shown(weather, R.id.widget_3)));

		host.removeWidget(clock);
		// Removing a widget recycles the bitmap it showed.
		assertTrue(clockBitmap.isRecycled());
		// The weather widget is still placed, so the service keeps running.
		assertNull(shadowOf(app).getNextStoppedService());
		host.removeWidget(weather);
		assertEquals(WidgetUpdateService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
