/*
 * Converts dp and sp to whole pixels and reads the screen width, all through one static metrics
 * lookup.
 */
package common;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Sizes from the display metrics of the system resources, so the widgets can load them
 * statically, without a Context.
 */
public class ScreenUtil {

	private static DisplayMetrics metrics() {
		return Resources.getSystem().getDisplayMetrics();
	}

	public static int dpToPx(float dp) {
		// applyDimension multiplies by the density and the cast truncates, so 10 dp at density
		// 2.75 is 27.5 and gives 27.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics());
	}

	public static int spToPx(float sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics());
	}

	public static int getScreenWidth() {
		return metrics().widthPixels;
	}
}
