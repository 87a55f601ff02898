/*
 * Formats epoch milliseconds with a pattern, in the default locale or a given one.
 */
package common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

	public static String format(long millis, String pattern) {
		return format(millis, pattern, Locale.getDefault());
	}

	public static String format(long millis, String pattern, Locale locale) {
		// A fresh formatter on each call shares no state across threads and uses the default time
		// zone current at that moment.
		return new SimpleDateFormat(pattern, locale).format(new Date(millis));
	}
}
