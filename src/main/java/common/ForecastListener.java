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
		Logger.e("ForecastListener", "forecast: " + e);
		CurrentWeatherListener.show(context, LoadState.FAILED);
	}

	@Override
	public void onConnectionError(Throwable t) {
		Logger.e("ForecastListener", "forecast: " + t);
		CurrentWeatherListener.show(context, LoadState.FAILED);
	}
}
