/*
 * Stand-in for the analytics service the theme reports to, which is not part of this project: it
 * only keeps the app key and the package it was given, and sends nothing.
 */
package common;

public class AnalyticsTracker {

	private static String key;
	private static String pkg;

	public static void setKey(String appKey) {
		key = appKey;
	}

	public static void setPackage(String packageName) {
		pkg = packageName;
	}
}
