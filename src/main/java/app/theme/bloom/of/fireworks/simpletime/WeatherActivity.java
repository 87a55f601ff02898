/*
 * Shows the preferences from weather_prefs and listens only to the temperature unit, copying each
 * new unit into WeatherSettings and then redrawing the weather widget.
 */
package app.theme.bloom.of.fireworks.simpletime;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import common.WeatherSettings;

/** The weather widget's settings: the city (WeatherLocationPreference) and the unit. */
public class WeatherActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.weather_prefs);
		findPreference(getString(R.string.pref_key_temp_unit)).setOnPreferenceChangeListener(this);
	}

	/** A new unit is kept where the widget reads it, and the widget redraws. */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		WeatherSettings.setTemperatureUnit(getContentResolver(), (String) newValue);
		WeatherWidgetProvider.refresh(this);
		// Returning true lets the preference store the new value as well.
		return true;
	}
}
