/*
 * Requests updates from each enabled provider in PROVIDERS on the main looper and arms a timeout.
 * Whichever comes first, a fix or the timeout, calls finish, which cancels the other and reports
 * to the result. The done flag, never reset, means an instance reports at most once.
 */
package com.calvolia.soundforest.common.util.weather;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Gets one location fix from the enabled GPS or network provider and hands it to the result on
 * the main looper; after TIMEOUT_MS without a fix it hands over the last known one, or null.
 */
public class MyLocation {
	private static final long TIMEOUT_MS = 20000;
	/**
	 * The order matters for the timeout: GPS's last known fix is tried before the network's.
	 */
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private LocationManager locationManager;
	private LocationResult locationResult;
	private Handler handler;
	private boolean done = false;

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			finish(location);
		}
	};

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			Location last = null;
			for (String provider : PROVIDERS) {
				// Stops at the first enabled provider that has a last fix; one with none lets the
				// next one try.
				if (last == null && locationManager.isProviderEnabled(provider)) {
					last = locationManager.getLastKnownLocation(provider);
				}
			}
			finish(last);
		}
	};

	public boolean getLocation(Context context, LocationResult result) {
		locationResult = result;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		handler = new Handler(Looper.getMainLooper());

		boolean requested = false;
		for (String provider : PROVIDERS) {
			if (locationManager.isProviderEnabled(provider)) {
				// Zero time and distance ask for a fix as soon as one is available; callbacks run
				// on the main looper, the same thread as the timeout.
				locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
				requested = true;
			}
		}
		if (!requested) {
			finish(null);
			// With no enabled provider the result gets null at once, and false tells the caller
			// nothing is pending.
			return false;
		}
		handler.postDelayed(timeout, TIMEOUT_MS);
		return true;
	}

	private void finish(Location location) {
		if (done) {
			return;
		}
		// Set first, so a fix or timeout already queued on the looper does nothing once a result
		// has been given.
		done = true;
		locationManager.removeUpdates(locationListener);
		handler.removeCallbacks(timeout);
		locationResult.gotLocation(location);
	}
}
