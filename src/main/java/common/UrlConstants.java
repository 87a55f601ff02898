/*
 * Holds the address that the theme server requests are sent to.
 */
package common;

public class UrlConstants {

	/** The theme server. */
	public static final String BASE_URL = "http://themes.example.com";
}
