/*
 * Stand-in for the parts of the phone that Robolectric leaves to its caller: the system running
 * the services that the app starts, the device's location, and waiting for answers from the
 * network while the main looper runs.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.theme.bloom.of.fireworks.simpletime.WidgetUpdateService;

public class Phone {

	private static Application serviceApp;
	private static ServiceController<WidgetUpdateService> service;

	/** Runs each start of WidgetUpdateService that the app asked for, on one running service. */
	public static ServiceController<WidgetUpdateService> runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		if (serviceApp != app) {
			serviceApp = app;
			service = null;
		}
		Intent intent;
		// Every started intent runs on WidgetUpdateService here, whatever component it names,
		// while Android starts the service the intent resolves to.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (service == null) {
				service = Robolectric.buildService(WidgetUpdateService.class, intent).create();
			}
			// Every start gets startId 1 here, while Android gives each start of a running service
			// a new, higher startId.
			service.withIntent(intent).startCommand(0, 1);
		}
		idle();
		return service;
	}

	/** The device is at lat, lon now, as its GPS tells. */
	public static void setLocation(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
	}
}
