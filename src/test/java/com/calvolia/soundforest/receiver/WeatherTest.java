/*
 * Exercises the weather refresh receiver, the WwoApi request path and the GPS provider-change
 * receiver against a local stub weather server. Before each test a new server is started and its
 * address is stored as the API URL, so every WwoApi request reaches the stub, and after each test
 * the server is stopped. Refreshes finish asynchronously. The tests therefore let time pass with
 * Device.run before reading the stored weather code and temperature, or the broadcasts recorded by
 * the shadow application.
 */
package com.calvolia.soundforest.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.common.util.weather.WwoApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

import stubs.Device;
import stubs.WeatherServer;

/** J9 weather update, J10 GPS switched on or off. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new server is created for each test. One test stops and restarts it to produce a failed
     * connection.
     */
    private WeatherServer server;

    @Before
    public void startWeatherService() throws Exception {
        server = new WeatherServer();
        Spreference.setString(app, WwoApi.PREF_API_URL, server.start());
    }

    @After
    public void stopWeatherService() {
        server.stop();
    }

    /**
     * Scans every broadcast the shadow application has recorded during this test and reports
     * whether any of them carries the given action, ignoring order and count.
     */
    private boolean broadcastSent(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void savedCoordinatesGetTheNearestPlacesWeather() throws Exception {
        // Coordinates are stored as strings, the same form the GPS test later reads back.
        Spreference.setString(app, "location_latitude", "37.5");
        Spreference.setString(app, "location_longitude", "127.0");

        new WeatherUpdateReceiver().onReceive(app, new Intent(WeatherUpdateReceiver.ACTION_RECEIVE_UPDATE_WEATHER));
        // Gives the asynchronous request 1500 ms to complete before the stored values are read.
        new Device().run(Duration.ofMillis(1500));

        // This code and temperature are the stub's answer for this position; they differ from the
        // 266 and 9 in the GPS test, so the two positions can be told apart.
        assertEquals(113, Spreference.getInt(app, "wwo_weather_code"));
        assertEquals(21, Spreference.getInt(app, "weather_temperature"));
        assertTrue(broadcastSent(Sconfig.ACTION_WEATHER_UPDATE));
        // After a refresh the receiver schedules its next run, so the next alarm's PendingIntent
        // carries the same refresh action.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(WeatherUpdateReceiver.ACTION_RECEIVE_UPDATE_WEATHER, shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    @Test
    public void aGpsFixIsStoredAndItsWeatherFetched() throws Exception {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Enabling both providers and the GPS preference makes the weather come from a location
        // fix, not from saved coordinates.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Spreference.setBoolean(app, "use_gps_locaiton", true);
        Device device = new Device();

        new WeatherUpdateReceiver().onReceive(app, new Intent(WeatherUpdateReceiver.ACTION_RECEIVE_UPDATE_WEATHER));
        // A short run lets the receiver's startup work happen before the fix is simulated.
        device.run(Duration.ofMillis(200));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.1);
        shadowOf(locationManager).simulateLocation(fix);
        device.run(Duration.ofMillis(1500));

        // The fix is saved under both location_ and gps_ keys, and one key of each kind is
        // checked.
        assertEquals("51.5", Spreference.getString(app, "location_latitude"));
        assertEquals("-0.1", Spreference.getString(app, "gps_longitude"));
        assertEquals(266, Spreference.getInt(app, "wwo_weather_code"));
        assertEquals(9, Spreference.getInt(app, "weather_temperature"));
        assertTrue(broadcastSent(Sconfig.ACTION_WEATHER_UPDATE));
    }

    @Test
    public void aFailedRequestReportsFailureAndStoresNothing() throws Exception {
        // A one-element array lets the anonymous listener write a result the test can read,
        // because captured locals must be effectively final.
        final int[] result = { 0 };
        WwoApi api = new WwoApi(true, app);
        api.setOnGetApiResultListener(new WwoApi.OnGetApiResultListener() {
            public void onResult(int resultCode) {
                result[0] = resultCode;
            }
        });

        // Non-numeric coordinates make the request fail, and the listener receives 3, the same
        // code that the outage below produces.
        api.updateWeather(app, "not", "coordinates");
        new Device().run(Duration.ofMillis(1500));
        assertEquals(3, result[0]);

        // With the server stopped the request cannot connect, so it again reports 3 and no weather
        // code key is written.
        server.stop();
        result[0] = 0;
        api.updateWeather(app, "37.5", "127.0");
        new Device().run(Duration.ofMillis(1500));
        assertEquals(3, result[0]);
        assertFalse(Spreference.hasKeyValue(app, "wwo_weather_code"));
        // Restarts the server before the @After method stops it again.
        server.start();
    }

    @Test
    public void switchingGpsTellsTheHomeScreen() {
        // No provider state is arranged, so the providers-changed broadcast alone is enough for
        // the receiver to pass on ACTION_GPS_UPDATE.
        new GpsOnOffReceiver().onReceive(app, new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));

        assertTrue(broadcastSent(Sconfig.ACTION_GPS_UPDATE));
    }
}
