/*
 * Refreshes the stored location and weather each time the service is started: onStartCommand calls
 * buildUpdate, which asks MyLocation for a fix. Its callback saves the coordinates to preferences,
 * resolves the locality and hands the coordinates to WwoApi. WwoApi's result code is passed to one
 * static listener shared by every instance, and the service stops itself once the callback has
 * run.
 */
package com.calvolia.soundforest.common.util.weather;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;

import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.common.util.Slog;
import com.calvolia.soundforest.common.util.Spreference;

public class UpdateService extends Service {
	MyLocation myLocation = new MyLocation();
	LocationSearch.Data loc;
	LocalWeather.Data weather;
	
	
	public class UpdateServiceBinder extends Binder { 
		UpdateService getService() { 
			return UpdateService.this; 
		} 
	}
	
	/**
	 * Returns null, so binding yields no IBinder; the update runs only from onStartCommand.
	 */
	@Override 
	public IBinder onBind(Intent intent) { 
		return null; 
	} 
	
	
	@Override 
	public int onStartCommand(Intent intent, int flags, int startId) { 	
		Slog.i("UpdateService","onStartCommand");
		buildUpdate(this); //실재로 데이터 갱신을 수행한다. 
		
		// START_STICKY lets the system restart the service after it is killed, possibly with a
		// null intent, which is harmless here because the intent is never read.
		return START_STICKY; 
	}
	
	@Override 
	public void onDestroy() { 
		super.onDestroy();
	
	}
	
	
	public void buildUpdate(final Context context) {

		MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {

			// Runs once MyLocation delivers a result; a null location skips saving and the weather
			// request, but the service still stops.
			@Override
			public void gotLocation(Location location) {
				Slog.i("UpdateService","buildUpdate.gotLocation()");
				if (location != null) {
					String lattitude = Double.toString(location.getLatitude());
					String longitude = Double.toString(location.getLongitude());

					// The same coordinate strings are stored under both the general location keys
					// and the GPS keys.
					Spreference.setString(context, Spreference.PREF_LOCATION_LATITUDE, lattitude);
					Spreference.setString(context, Spreference.PREF_LOCATION_LONGITUDE, longitude);

					Spreference.setString(context, Spreference.PREF_GPS_LATITUDE, lattitude);
					Spreference.setString(context, Spreference.PREF_GPS_LONGITUDE, longitude);
					
					CommonUtils.getLocality(context);

					WwoApi wwoapi = new WwoApi(true,context);
					wwoapi.setOnGetApiResultListener(new WwoApi.OnGetApiResultListener() {
						@Override
						public void onResult(int result) {
							if (onGetUpdateServiceResultListener != null)
							onGetUpdateServiceResultListener.onUpdateServiceResult(result);
						}
					});
					
					wwoapi.updateWeather(context, lattitude, longitude);
				}
				// Reached on every path, right after the weather request is started when there was
				// a location.
				UpdateService.this.stopSelf();
			}
		};

		Slog.i("UpdateService","buildUpdate");
		
		MyLocation myLocation = new MyLocation();
		// getLocation receives the service itself as its context, while the callback uses the
		// context passed to buildUpdate; onStartCommand passes this for both.
		myLocation.getLocation(this, locationResult);
	}
	
	
	/**
	 * Static, so a listener set on one instance also receives results from later instances until
	 * it is replaced; while it is null, results are dropped.
	 */
	private static OnGetUpdateServiceResultListener onGetUpdateServiceResultListener = null;

	// Listener Interface
	public interface OnGetUpdateServiceResultListener {
		public void onUpdateServiceResult(int result);
	}

	// Listener Setter
	public void setOnGeUpdateServiceResultListener(OnGetUpdateServiceResultListener listener) {
		onGetUpdateServiceResultListener = listener;
	}	
	
	
}
