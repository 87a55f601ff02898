/*
 * The start: Robolectric's phone runs the app as a person's phone would. It installs the launcher
 * stand-in, starts the stand-in server, opens the theme screen as the launcher does, places the
 * three widgets, and writes a PNG of the screen and of each widget under target/screens/.
 * Not one of the tests: the README's start command runs it by name.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import app.theme.bloom.of.fireworks.simpletime.ClockWidgetProvider;
import app.theme.bloom.of.fireworks.simpletime.ClockWidgetProvider2;
import app.theme.bloom.of.fireworks.simpletime.MainActivity;
import app.theme.bloom.of.fireworks.simpletime.R;
import app.theme.bloom.of.fireworks.simpletime.WeatherWidgetProvider;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class StartApp {

	private final File dir = new File("target/screens");

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LauncherStandIn.install("");
		StandInServer server = new StandInServer();
		try {
			Phone.setLocation(48.86, 2.34);
			// Only level and scale are sent, while the system's battery broadcast also carries
			// status, plugged state, voltage and temperature.
			app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
					.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
			Intent intent = new Intent(app, MainActivity.class).putExtra("from", "launcher")
					.putExtra("home", LauncherStandIn.PKG).putExtra("currenttab", 0);
			MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
			Phone.idle();
			DisplayMetrics metrics = app.getResources().getDisplayMetrics();
			dir.mkdirs();
			save(activity.getWindow().getDecorView(), metrics.widthPixels, metrics.heightPixels, "main");

			WidgetHostShadow host = Shadow.extract(AppWidgetManager.getInstance(app));
			int clock = host.createWidget(ClockWidgetProvider.class, R.layout.widget_main);
			int battery = host.createWidget(ClockWidgetProvider2.class, R.layout.widget_main_2);
			int weather = host.createWidget(WeatherWidgetProvider.class, R.layout.widget_main_3);
			Phone.runStartedServices();
			int dp = (int) metrics.density;
			save(host.getViewFor(clock), 250 * dp, 120 * dp, "widget_clock");
			save(host.getViewFor(battery), 250 * dp, 250 * dp, "widget_battery_clock");
			save(host.getViewFor(weather), 250 * dp, 180 * dp, "widget_weather");
		} finally {
			server.stop();
		}
	}

	/** Draws the view at width x height on the home screen's dark backdrop into dir/name.png. */
	private void save(View view, int width, int height, String name) throws Exception {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(0xFF37474F);
		view.draw(canvas);
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + file.getAbsolutePath());
	}
}
