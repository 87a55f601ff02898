/*
 * Keeps the running Application in a static field so that getRequestQueue can build one Volley
 * queue lazily from it; the queue can only be obtained after onCreate has set instance.
 */
package app.theme.bloom.of.fireworks.simpletime;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class ThemeApp extends Application {

	private static ThemeApp instance;
	private RequestQueue requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/** The app's one Volley queue, made on first use. */
	public static synchronized RequestQueue getRequestQueue() {
		if (instance.requestQueue == null) {
			instance.requestQueue = Volley.newRequestQueue(instance);
		}
		return instance.requestQueue;
	}
}
