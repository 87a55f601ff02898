/*
 * Handles the result of a city search for the device location. It hands the first city's id to
 * WeatherWidgetProvider.requestWeather, and on an empty list or any error reports failure through
 * CurrentWeatherListener.failed, which logs it and shows the widget's failed state.
 */
package common;

import android.content.Context;

import java.util.List;

import app.theme.bloom.of.fireworks.simpletime.WeatherWidgetProvider;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;

/** The city found at the device location: the first match's weather is fetched. */
public class CitySearchListener implements WeatherClient.CityEventListener {

	private final Context context;

	public CitySearchListener(Context context) {
		this.context = context;
	}

	@Override
	public void onCityListRetrieved(List<City> cities) {
		if (cities == null || cities.isEmpty()) {
			CurrentWeatherListener.failed(context, "no city at the location");
			return;
		}
		WeatherWidgetProvider.requestWeather(context, cities.get(0).getId());
	}

	@Override
	public void onWeatherError(WeatherLibException e) {
		CurrentWeatherListener.failed(context, e);
	}

	@Override
	public void onConnectionError(Throwable t) {
		CurrentWeatherListener.failed(context, t);
	}
}
