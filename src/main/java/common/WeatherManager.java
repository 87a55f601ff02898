/*
 * Holds a single weatherlib client for each application, built lazily from a shared config with
 * the OpenWeatherMap provider and a standard HTTP client. It also keeps the current weather and
 * forecast that callers hand back to it. getInstance must come first, and getConfig returns the
 * same config object that is passed to the client's builder.
 */
package common;

import android.content.Context;

import com.survivingwithandroid.weather.lib.StandardHttpClient;
import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.exception.WeatherProviderInstantiationException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;
import com.survivingwithandroid.weather.lib.provider.openweathermap.OpenweathermapProviderType;

/** weatherlib's client on OpenWeatherMap, its config, and the last weather it brought. */
public class WeatherManager {

	private static WeatherManager instance;

	private final Context context;
	/**
	 * Created with the manager, so it exists before any client does.
	 */
	private final WeatherConfig config = new WeatherConfig();
	private WeatherClient client;
	private CurrentWeather currentWeather;
	private WeatherForecast forecast;

	private WeatherManager(Context context) {
		this.context = context;
	}

	/** One manager for each application. */
	public static synchronized WeatherManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		// A different application context builds a new manager, which drops the client and the
		// stored weather.
		if (instance == null || instance.context != app) {
			instance = new WeatherManager(app);
		}
		return instance;
	}

	/** Null when weatherlib can't build its client. */
	public synchronized WeatherClient getClient() {
		// After a failed build the client stays null, so the next call tries again.
		if (client == null) {
			try {
				client = new WeatherClient.ClientBuilder().attach(context)
						.provider(new OpenweathermapProviderType())
						.httpClient(StandardHttpClient.class).config(config).build();
			} catch (WeatherProviderInstantiationException e) {
				Logger.e("WeatherManager", "no weather client: " + e);
			}
		}
		return client;
	}

	public WeatherConfig getConfig() {
		return config;
	}

	public CurrentWeather getCurrentWeather() {
		return currentWeather;
	}

	public void setCurrentWeather(CurrentWeather currentWeather) {
		this.currentWeather = currentWeather;
	}

	public void setForecast(WeatherForecast forecast) {
		this.forecast = forecast;
	}
}
