/*
 * Receives a forecast result. It stores the forecast in WeatherManager and redraws the weather
 * widget as loaded, or on any error hands the error to CurrentWeatherListener.failed so that the
 * widget shows the failed state.
 */
package common;

import android.content.Context;

import app.theme.bloom.of.fireworks.simpletime.WeatherWidgetProvider.LoadState;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

public class ForecastListener implements WeatherClient.ForecastWeatherEventListener {

	private final Context context;

	public ForecastListener(Context context) {
		this.context = context;
	}

	@Override
	public void onWeatherRetrieved(WeatherForecast forecast) {
		WeatherManager.getInstance(context).setForecast(forecast);
		CurrentWeatherListener.show(context, LoadState.SUCESSED);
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
