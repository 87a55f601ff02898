/*
 * Receives the current-weather result. On success it stores the weather in WeatherManager and
 * redraws the weather widget as loaded; on any error it logs and redraws the widget as failed.
 * show and failed are package-level helpers that the city and forecast listeners also use, so
 * every weather request ends in one of these two widget states.
 */
package common;

import android.content.Context;

import app.theme.bloom.of.fireworks.simpletime.WeatherWidgetProvider;
import app.theme.bloom.of.fireworks.simpletime.WeatherWidgetProvider.LoadState;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;

public class CurrentWeatherListener implements WeatherClient.WeatherEventListener {

	private final Context context;

	public CurrentWeatherListener(Context context) {
		this.context = context;
	}

	/** Sets the widget's load state and pushes its views. */
	static void show(Context context, LoadState state) {
		// The state is set before getViews so that the views built reflect it.
		WeatherWidgetProvider.setLoadState(state);
		WeatherWidgetProvider.pushViews(context, WeatherWidgetProvider.getViews(context));
	}

	@Override
	public void onWeatherRetrieved(CurrentWeather weather) {
		WeatherManager.getInstance(context).setCurrentWeather(weather);
		show(context, LoadState.SUCESSED);
	}

	/** A weather request failed: the widget shows that there is no data. */
	static void failed(Context context, Object error) {
		Logger.e("WeatherWidget", "weather request failed: " + error);
		show(context, LoadState.FAILED);
	}

	@Override
	public void onWeatherError(WeatherLibException e) {
		failed(context, e);
	}

	@Override
	public void onConnectionError(Throwable t) {
		failed(context, t);
	}
}
