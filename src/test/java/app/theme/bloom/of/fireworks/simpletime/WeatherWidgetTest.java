/*
 * Checks the weather widget end to end. Each test resets the provider's static load state, places
 * a WeatherWidgetProvider widget through the WidgetHostShadow host, and sends the app's HTTP
 * traffic to a StandInServer, which is stopped after the test. Phone.runStartedServices then runs
 * the update service that the widget asked for. The test reads back the load state by reflection,
 * the weather WeatherManager holds, the requests the server saw, and the bitmap drawn in the
 * widget's image view.
 */
package app.theme.bloom.of.fireworks.simpletime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.preference.DialogPreference;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import app.theme.bloom.of.fireworks.simpletime.WeatherWidgetProvider.LoadState;
import app.theme.weather.pref.WeatherLocationPreference;
import common.WeatherManager;
import common.WeatherSettings;
import stubs.Phone;
import stubs.StandInServer;
import stubs.WidgetHostShadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class WeatherWidgetTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final WidgetHostShadow host = Shadow.extract(AppWidgetManager.getInstance(app));
	private StandInServer server;
	private int widget;

	@Before
	public void placeWidget() throws Exception {
		server = new StandInServer();
		// loadState is static and outlives each test, so it is set back to UNKOWN before the
		// widget is placed.
		WeatherWidgetProvider.setLoadState(LoadState.UNKOWN);
		widget = host.createWidget(WeatherWidgetProvider.class, R.layout.widget_main_3);
	}

	@After
	public void stopServer() {
		// Stopping also clears the proxy properties, so later tests do not send requests to a port
		// that no longer answers.
		server.stop();
	}

	private Bitmap shown() {
		// The picture is read from the ImageView widget_3 in the host's view; the cast fails if
		// its drawable is not a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) host.getViewFor(widget).findViewById(R.id.widget_3)).getDrawable()).getBitmap();
	}

	private static boolean shows(Bitmap bitmap, int color) {
		// Every pixel is scanned, so a single pixel of the colour is enough; a bitmap with no
		// pixels gives false.
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				if (bitmap.getPixel(x, y) == color) {
					return true;
				}
			}
		}
		return false;
	}

	private static LoadState state() {
		// The private static field is read by its name, so renaming it in the provider breaks this
		// helper.
		return ReflectionHelpers.getStaticField(WeatherWidgetProvider.class, "loadState");
	}

	private float temperature() {
		// Throws a NullPointerException when no weather has been loaded.
		return WeatherManager.getInstance(app).getCurrentWeather().weather.temperature.getTemp();
	}

	@Test
	public void weatherOfTheChosenCity() {
		// The setting has the form id,name, and the request below asks for weather by that id.
		WeatherSettings.setLocationSetting(app.getContentResolver(), "2643743,London");
		Phone.runStartedServices();
		assertEquals(LoadState.SUCESSED, state());
		// In imperial units the server turns the Celsius value from cities.csv into Fahrenheit: 12
		// × 9/5 + 32 = 53.6.
		assertEquals(53.6f, temperature(), 0.01f);
		assertTrue(server.requests.get(0).startsWith("/data/2.5/weather?mode=json&id=2643743&units=imperial"));
		assertTrue(shows(shown(), 0xFF2196F3));
		// Tapping the widget's weather view opens WeatherActivity.
		host.getViewFor(widget).findViewById(R.id.widget_weather_3).performClick();
		assertEquals(WeatherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void weatherAtTheDeviceLocation() {
		Phone.setLocation(48.86, 2.34);
		Phone.runStartedServices();
		// With no city set, the GPS fix is used: the server answers find type=accurate with the
		// city nearest 48.86, 2.34, and 68 °F comes from 20 °C in cities.csv.
		assertTrue(server.requests.get(0).startsWith("/data/2.5/find?mode=json&type=accurate&lat=48.86&lon=2.34"));
		assertEquals(LoadState.SUCESSED, state());
		assertEquals(68f, temperature(), 0.01f);
		assertTrue(shows(shown(), 0xFFFFD600));
	}

	@Test
	public void noLocationProvider() {
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With the GPS and passive providers both off, the service stops at NOPROVIDER and makes
		// no request at all.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
		Phone.runStartedServices();
		assertEquals(LoadState.NOPROVIDER, state());
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void serverErrorShowsNoData() {
		WeatherSettings.setLocationSetting(app.getContentResolver(), "404,Nowhere");
		Phone.runStartedServices();
		// The server answers 404 for an id it cannot find, which leaves the state FAILED and no
		// current weather kept.
		assertEquals(LoadState.FAILED, state());
		assertNull(WeatherManager.getInstance(app).getCurrentWeather());
	}

	@Test
	public void fahrenheitConvertsToCelsiusOnlyForC() {
		// 77 °F gives 25 °C, since (77 − 32) × 5/9 = 25; with false the value comes back
		// unchanged.
		assertEquals(25, WeatherSettings.convertTemperature(77, true));
		assertEquals(77, WeatherSettings.convertTemperature(77, false));
	}

	@Test
	public void settingsChooseTheCityAndTheUnit() {
		WeatherSettings.setLocationSetting(app.getContentResolver(), "2643743,London");
		Phone.runStartedServices();
		WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class,
				new Intent(app, WeatherActivity.class)).setup().get();
		// Position 0 in the settings list is the city preference and position 1 is the unit
		// preference.
		openPreference(activity, 0);
		DialogPreference city = (DialogPreference) activity.findPreference(app.getString(R.string.pref_key_location));
		((WeatherLocationPreference) city).getEditText().setText("tok");
		((AlertDialog) city.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming tok stores the matching city as id,name, and getLocationId returns the part
		// before the comma.
		Phone.idle();
		String setting = WeatherSettings.getLocationSetting(app.getContentResolver());
		assertEquals("1850147,Tokyo", setting);
		assertEquals("1850147", WeatherLocationPreference.getLocationId(setting));
		// 77 °F is Tokyo's 25 °C in imperial units, which shows that the new city's weather was
		// fetched.
		assertEquals(77f, temperature(), 0.01f);

		// A copy keeps the picture drawn in Fahrenheit to compare against, whatever the view holds
		// after it is redrawn.
		Bitmap fahrenheit = shown().copy(Bitmap.Config.ARGB_8888, false);
		openPreference(activity, 1);
		DialogPreference unit = (DialogPreference) activity.findPreference(app.getString(R.string.pref_key_temp_unit));
		AlertDialog dialog = (AlertDialog) unit.getDialog();
		// Item 0 of the unit list is chosen, and the checks below show that it is C.
		dialog.getListView().performItemClick(null, 0, 0);
		// the preference posts its dismiss to the dialog's view, which the shadow window never runs
		dialog.dismiss();
		Phone.idle();
		assertEquals("C", WeatherSettings.getTemperatureUnit(app.getContentResolver()));
		// After the unit changes to C, the widget has to be redrawn with different pixels.
		assertFalse(fahrenheit.sameAs(shown()));
	}

	/** Taps the preference in the settings list, which opens its dialog. */
	private static void openPreference(WeatherActivity activity, int position) {
		activity.getListView().performItemClick(null, position, position);
	}
}
