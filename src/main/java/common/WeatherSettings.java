/*
 * Reads and writes the weather widget's city and temperature unit as system settings through a
 * ContentResolver. It also converts Fahrenheit temperatures and picks a location provider for
 * finding the city.
 */
package common;

import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import com.survivingwithandroid.weather.lib.WeatherClient;

/** The weather widget's city and unit, kept in the system settings. */
public class WeatherSettings {

	private static final String LOCATION = "weather_location";
	private static final String UNIT = "weather_temp_unit";

	/** "id,name" of the chosen city, null when none is chosen. */
	public static String getLocationSetting(ContentResolver resolver) {
		return Settings.System.getString(resolver, LOCATION);
	}

	public static void setLocationSetting(ContentResolver resolver, String setting) {
		Settings.System.putString(resolver, LOCATION, setting);
	}

	/** "C" or "F", Fahrenheit unless Celsius was chosen. */
	public static String getTemperatureUnit(ContentResolver resolver) {
		String unit = Settings.System.getString(resolver, UNIT);
		return unit == null ? "F" : unit;
	}

	public static void setTemperatureUnit(ContentResolver resolver, String unit) {
		Settings.System.putString(resolver, UNIT, unit);
	}

	/** A Fahrenheit temperature as it is, or rounded to Celsius: 70 gives 21. */
	public static int convertTemperature(int fahrenheit, boolean toCelsius) {
		// The subtraction and the multiplication by five stay integer before the float division: 0
		// gives -160 / 9 = -17.8, which rounds to -18, and 32 gives 0.
		return toCelsius ? Math.round((fahrenheit - 32) * 5 / 9f) : fahrenheit;
	}

	/** The best enabled location provider, null when there is none. */
	public static String getLocationProvider(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// true limits the choice to enabled providers, ranked by weatherlib's default criteria.
		return manager.getBestProvider(WeatherClient.createDefaultCriteria(), true);
	}
}
