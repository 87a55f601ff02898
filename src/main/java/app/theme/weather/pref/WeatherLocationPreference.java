/*
 * Extends the text preference so that closing its dialog with OK sends the typed name to the
 * weather client's city search, with this object as the callback. Results arrive in the listener
 * methods: the first match is saved and shown as the summary, while an empty result or an error is
 * only logged, leaving the previous city in place.
 */
package app.theme.weather.pref;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.List;

import app.theme.bloom.of.fireworks.simpletime.WeatherWidgetProvider;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;

import common.Logger;
import common.WeatherManager;
import common.WeatherSettings;

/**
 * The weather city: the typed name is searched, and the first match is kept as "id,name" in
 * WeatherSettings, after which the weather widget reloads.
 */
public class WeatherLocationPreference extends EditTextPreference implements
		WeatherClient.CityEventListener {

	public WeatherLocationPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The city id of a location setting, "" when no city is chosen. */
	public static String getLocationId(String setting) {
		if (TextUtils.isEmpty(setting)) {
			return "";
		}
		int comma = setting.indexOf(',');
		// For example, "7,Oslo" gives "7"; a setting without a comma is taken whole as the id.
		return comma < 0 ? setting : setting.substring(0, comma);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		WeatherClient client = WeatherManager.getInstance(getContext()).getClient();
		// The superclass stores the typed text either way; WeatherSettings changes only when a
		// search finds a city.
		if (positiveResult && client != null) {
			client.searchCity(getText(), this);
		}
	}

	@Override
	public void onCityListRetrieved(List<City> cities) {
		if (cities == null || cities.isEmpty()) {
			Logger.i("WeatherLocationPreference", "no city named " + getText());
			return;
		}
		City city = cities.get(0);
		WeatherSettings.setLocationSetting(getContext().getContentResolver(),
				city.getId() + "," + city.getName());
		setSummary(city.getName());
		WeatherWidgetProvider.refresh(getContext());
	}

	@Override
	public void onWeatherError(WeatherLibException e) {
		Logger.e("WeatherLocationPreference", "city search: " + e);
	}

	@Override
	public void onConnectionError(Throwable t) {
		Logger.e("WeatherLocationPreference", "city search: " + t);
	}
}
