/*
 * Handles the ACTION_RECEIVE_UPDATE_WEATHER broadcast by choosing a latitude and longitude and
 * asking WwoApi for fresh weather, then sending an Sconfig.ACTION_WEATHER_UPDATE broadcast when a
 * result arrives. Coordinates come from the saved location preferences when GPS location is off.
 * Otherwise UpdateService is started if GPS is enabled, or else the last known location is read,
 * falling back to the saved GPS coordinates. onReceive stores its context in rContext, which the
 * result listeners and the location lookup use later.
 */
package com.calvolia.soundforest.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.common.util.Slog;
import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.common.util.weather.UpdateService;
import com.calvolia.soundforest.common.util.weather.WwoApi;

public class WeatherUpdateReceiver extends BroadcastReceiver{

    public static final String ACTION_RECEIVE_UPDATE_WEATHER = "ACTION_RECEIVE_UPDATE_WEATHER";
    /**
     * Set on each matching onReceive before any listener is created, and the listeners send their
     * broadcast through it rather than through a captured parameter.
     */
    private Context rContext = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        Slog.i("WeatherUpdateRecever", "onReceive");

        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        if (ACTION_RECEIVE_UPDATE_WEATHER.equals(action)) {
            rContext = context;

            // Runs before the online check, so it happens on every matching broadcast, even when
            // offline and no update follows.
            CommonUtils.startUpdateWeatherAlarm(context);

            // When false, the coordinates last saved as the chosen location are used as they are.
            boolean useLocation = Spreference.getBoolean(context, Spreference.PREF_USE_GPS_LOCATION);
            if (CommonUtils.isOnline(context)) {
                if (!useLocation) {
                    String lat = Spreference.getString(context, Spreference.PREF_LOCATION_LATITUDE);
                    String lon = Spreference.getString(context, Spreference.PREF_LOCATION_LONGITUDE);

                    callWwoApi(context, lat, lon);
                }
                else {
                    // With GPS enabled, the lookup is left to UpdateService, which is started by
                    // its class with an Sconfig.STR_FROM extra.
                    if (CommonUtils.isGpsEnabled(context)) {
                        UpdateService updateService = new UpdateService();
                        updateService.setOnGeUpdateServiceResultListener(new UpdateService.OnGetUpdateServiceResultListener() {

                            @Override
                            public void onUpdateServiceResult(int result) {
                                Slog.i("WeatherUpdateReceiver", "onUpdateServiceResult:" + result);
                                sendWeatherUpdateBroadcast(rContext);
                            }
                        });
                        Intent updateWeather = new Intent(context, updateService.getClass());
                        updateWeather.putExtra(Sconfig.STR_FROM, Sconfig.STR_INTRO_ACTIVIVY);
                        context.startService(updateWeather);
                    }
                    else {
                        LocationManager lm = (LocationManager) rContext.getSystemService(Context.LOCATION_SERVICE);
                        Criteria criteria = new Criteria();
                        // enabledOnly is false, so the best provider may be one that is currently
                        // disabled. getLastKnownLocation can then return null, which the fallback
                        // below handles.
                        String provider = lm.getBestProvider(criteria, false);
                        Location location = lm.getLastKnownLocation(provider);

                        String lat = null;
                        String lon = null;

                        if (location == null) {
                            // With no fix, the stored GPS coordinates are used and also saved as
                            // the chosen location, so a later run with GPS location off reads the
                            // same values.
                            lat = Spreference.getString(context, Spreference.PREF_GPS_LATITUDE);
                            lon = Spreference.getString(context, Spreference.PREF_GPS_LONGITUDE);
                            Spreference.setString(context, Spreference.PREF_LOCATION_LATITUDE, lat);
                            Spreference.setString(context, Spreference.PREF_LOCATION_LONGITUDE, lon);

                        }
                        else {
                            lat = String.valueOf(location.getLatitude());
                            lon =  String.valueOf(location.getLongitude());
                        }

                        callWwoApi(context, lat, lon);
                    }
                }
            }
        }

    }

    /**
     * Does nothing when either coordinate is null or empty, so no broadcast is sent in that case.
     * Otherwise the broadcast follows the API's result callback, whatever the result code.
     */
    private void callWwoApi(final Context context, String lat, String lon) {
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
            WwoApi wwoApi = new WwoApi( true, context);
            wwoApi.setOnGetApiResultListener(new WwoApi.OnGetApiResultListener() {

                @Override
                public void onResult(int result) {
                    Slog.i("WeatherUpdateReceiver", "onResult:" + result);
                    sendWeatherUpdateBroadcast(rContext);
                }
            });
            wwoApi.updateWeather(context, lat, lon);
        }
    }

    private void sendWeatherUpdateBroadcast(Context context) {
        // The broadcast carries only the action and no extras.
        Intent intent = new Intent();  
        intent.setAction(Sconfig.ACTION_WEATHER_UPDATE);  
        context.sendBroadcast(intent); 
    }
}
