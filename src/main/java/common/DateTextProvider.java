/*
 * One shared instance holds a moment, a locale and a format string per field. The setters change
 * formats only, update captures the current time and the context's locale, and each getter formats
 * on demand. Callers must call update before reading, or the texts show the moment the class was
 * loaded. Format changes made after update still apply, because nothing is formatted in advance.
 */
package common;

import android.content.Context;

import java.util.Locale;

/**
 * The texts of one moment for the widgets: update takes the time of now and the locale of the
 * context, and each getter formats that moment with the format last set. The weekday is always
 * English, since it names the mMonday..mSunday strings.
 */
public class DateTextProvider {

	private static final DateTextProvider instance = new DateTextProvider();

	private String hourFormat = "HH";
	private String minuteFormat = "mm";
	private String monthFormat = "MMMM";
	private String dayFormat = "d";
	private String weekFormat = "EEEE";
	private Locale locale = Locale.getDefault();
	private long time = System.currentTimeMillis();

	public static DateTextProvider getInstance() {
		return instance;
	}

	public void setTimeFormat(String hour, String minute) {
		hourFormat = hour;
		minuteFormat = minute;
	}

	/** The year is not shown, so its format is not kept. */
	public void setDateFormat(String month, String day, String year) {
		monthFormat = month;
		dayFormat = day;
	}

	public void setWeekFormat(String week) {
		weekFormat = week;
	}

	public void update(Context context) {
		locale = context.getResources().getConfiguration().locale;
		time = System.currentTimeMillis();
	}

	public String getHours() {
		return TimeFormatter.format(time, hourFormat, locale);
	}

	public String getMinutes() {
		return TimeFormatter.format(time, minuteFormat, locale);
	}

	public String getMonth() {
		return TimeFormatter.format(time, monthFormat, locale);
	}

	public String getDay() {
		return TimeFormatter.format(time, dayFormat, locale);
	}

	public String getWeekday() {
		return TimeFormatter.format(time, weekFormat, Locale.ENGLISH);
	}

	public String getAmPm() {
		// "a" gives the locale's AM/PM marker.
		return TimeFormatter.format(time, "a", locale);
	}
}
