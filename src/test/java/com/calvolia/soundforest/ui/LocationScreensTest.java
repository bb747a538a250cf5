/*
 * Drives the startup location, location search and location setting screens under Robolectric and
 * checks what each leaves behind: preferences read back through Spreference on the shared
 * application, and activities caught by the shadows' started-activity queue. The startup test runs
 * its screen twice, once skipped by hand and once built after the GPS and network providers are
 * enabled, where setup alone records GPS use and moves on. The search test feeds three addresses
 * to ShadowFedGeocoder, searches and taps a row to store a city with its coordinates. The setting
 * test toggles GPS and relies on a weather-update broadcast to refresh the shown city.
 */
package com.calvolia.soundforest.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Locale;

import stubs.ShadowFedGeocoder;

/** J4 startup location, J5 location search, J22 location setting. */
@RunWith(RobolectricTestRunner.class)
public class LocationScreensTest {
    /**
     * The test and the screens share this application's preferences, so values written on either
     * side are read by the other.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fills only the feature name, country and coordinates; a null country is how the search list
     * comes to show a bare name, as with "Seoul Forest" against "Seoul, South Korea".
     */
    private static Address address(String feature, String country, double lat, double lon) {
        Address address = new Address(Locale.US);
        address.setFeatureName(feature);
        address.setCountryName(country);
        address.setLatitude(lat);
        address.setLongitude(lon);
        return address;
    }

    @Test
    public void startupLocationSkipsToTheBirthdayStepOrWhenGpsIsOn() {
        StartupLocationActivity screen = Robolectric.buildActivity(StartupLocationActivity.class).setup().get();
        screen.findViewById(R.id.btn_skip).performClick();
        assertEquals(StartupBirthdayActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Skipping still advances the startup step to 1 and leaves GPS use off.
        assertEquals(1, Spreference.getInt(app, "startup_step"));
        assertFalse(Spreference.getBoolean(app, "use_gps_locaiton"));

        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are enabled before the second screen is built, because its setup, with no
        // click at all, is what records GPS use and starts the birthday step.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        StartupLocationActivity withGps = Robolectric.buildActivity(StartupLocationActivity.class).setup().get();
        assertTrue(Spreference.getBoolean(app, "use_gps_locaiton"));
        assertEquals(StartupBirthdayActivity.class.getName(), shadowOf(withGps).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchListsGeocoderResultsAndStoresThePick() throws Exception {
        Intent intent = new Intent(app, SettingLocationSearchActivity.class)
                .putExtra("extra_screen_type", SettingLocationSearchActivity.MODE_START_UP);
        SettingLocationSearchActivity screen = Robolectric.buildActivity(SettingLocationSearchActivity.class, intent).setup().get();
        // Of these three addresses only the two Seoul ones end up listed; Busan does not appear.
        ShadowFedGeocoder.setAddresses(Arrays.asList(address("Seoul", "South Korea", 37.5665, 126.978),
                address("Seoul Forest", null, 37.5444, 127.0374), address("Busan", "South Korea", 35.18, 129.08)));

        ((EditText) screen.findViewById(R.id.key_word)).setText("seoul");
        screen.findViewById(R.id.btn_search).performClick();

        ListView list = screen.getListView();
        assertEquals(2, list.getAdapter().getCount());
        // List rows are not laid out in Robolectric until populateItems runs, so getChildAt would
        // have no rows to return without it.
        shadowOf(list).populateItems();
        assertEquals("Seoul, South Korea", ((TextView) list.getChildAt(0).findViewById(R.id.text_info)).getText().toString());
        assertEquals("Seoul Forest", ((TextView) list.getChildAt(1).findViewById(R.id.text_info)).getText().toString());

        shadowOf(list).performItemClick(1);
        assertEquals("Seoul Forest", Spreference.getString(app, "location_city"));
        // Coordinates are stored as strings, the latitude 37.5444 becoming "37.5444".
        assertEquals("37.5444", Spreference.getString(app, "location_latitude"));
        assertEquals("127.0374", Spreference.getString(app, "location_longitude"));
        assertEquals(10, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void locationSettingSwitchesGpsAndRefreshesOnWeatherUpdate() {
        // Set before the screen is built so its create step has a city to show.
        Spreference.setString(app, "location_city", "Seoul, South Korea");
        ActivityController<SettingLocationActivity> controller = Robolectric.buildActivity(SettingLocationActivity.class).setup();
        SettingLocationActivity screen = controller.get();
        TextView city = (TextView) screen.findViewById(R.id.crrent_city);
        Button change = (Button) screen.findViewById(R.id.btn_change_city);
        assertEquals("Seoul, South Korea", city.getText().toString());
        assertTrue(change.isEnabled());

        screen.findViewById(R.id.btn_onoff).performClick();
        assertTrue(Spreference.getBoolean(app, "use_gps_locaiton"));
        // With GPS on, the manual city change is disabled.
        assertFalse(change.isEnabled());

        Spreference.setString(app, "location_city", "London, United Kingdom");
        app.sendBroadcast(new Intent(Sconfig.ACTION_WEATHER_UPDATE));
        // Idling the main looper delivers the broadcast; only then does the label show the new
        // preference value.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("London, United Kingdom", city.getText().toString());

        // Turning GPS off again enables the change button, so its click can start the search
        // screen.
        screen.findViewById(R.id.btn_onoff).performClick();
        change.performClick();
        assertEquals(SettingLocationSearchActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
