/*
 * Builds the request path that asks which home launcher goes with this app's package.
 */
package common;

import android.content.Context;
import android.net.Uri;

public class UrlBuilder {

	/** The query for the home launcher package of this theme, to follow UrlConstants.BASE_URL. */
	public static String buildHomePkgUrl(Context context) {
		return "/home?pkg=" + Uri.encode(context.getPackageName());
	}
}
