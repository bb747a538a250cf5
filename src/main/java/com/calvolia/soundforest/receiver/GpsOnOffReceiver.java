package com.calvolia.soundforest.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.common.util.Slog;

/**
 * Turns a location provider change (GPS switched on or off) into the "action_gps_update"
 * broadcast that the home screen listens for.
 */
public class GpsOnOffReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
			return;
		}
		Slog.i("GpsOnOffReceiver", "onReceive");
		context.sendBroadcast(new Intent(Sconfig.ACTION_GPS_UPDATE));
	}
}
