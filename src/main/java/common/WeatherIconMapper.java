/*
 * Picks a weather drawable from the hundreds digit of a weather id.
 */
package common;

import app.theme.R;

public class WeatherIconMapper {

	/** The icon of an OpenWeatherMap weather id; the condition text is not needed. */
	public static int getIconResource(String condition, int weatherId) {
		// Integer division groups the ids: 501 gives 5, which is rain, and 804 gives 8, which is
		// handled below.
		switch (weatherId / 100) {
		case 2:
			return R.drawable.weather_storm;
		case 3:
		case 5:
			return R.drawable.weather_rain;
		case 6:
			return R.drawable.weather_snow;
		case 7:
			return R.drawable.weather_fog;
		default:
			// Only exactly 800 is sunny; 801 to 804, ids below 200 and any other group fall to
			// cloudy.
			return weatherId == 800 ? R.drawable.weather_sunny : R.drawable.weather_cloudy;
		}
	}
}
