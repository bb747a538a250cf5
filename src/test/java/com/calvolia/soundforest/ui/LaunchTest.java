/*
 * Checks first launch. With the sample expansion installed, the app builds its reference tables
 * and stops on the terms screen; without it, the download screen ends in an unlicensed failure.
 * Further tests check that a GPS fix arriving while the terms are open does not start the terms
 * screen a second time, and that pressing back on the intro starts it not at all. A last test
 * checks that the terms next button needs both boxes. Started activities are counted by draining
 * the shadow application's queue of started Intents.
 */
package com.calvolia.soundforest.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calvolia.soundforest.common.manager.DatabaseManager;
import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.common.util.weather.WwoApi;
import com.calvolia.soundforest.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.Device;
import stubs.SampleObb;

/** J1 launch, J2 expansion download, J3 terms. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstRunCreatesTheReferenceDataAndOpensTheTerms() throws Exception {
        SampleObb.install(app);

        Activity screen = new Device().launch(Duration.ofMillis(2500));

        assertTrue(screen instanceof TermsActivity);
        DatabaseManager db = new DatabaseManager(app).open();
        // First run creates exactly one profile and fills the weather, blending and therapy tables
        // with 48, 8 and 3 rows. It then sets the catalogue flag and stores expansion version 1.
        assertEquals(1, db.getProfileCount());
        assertEquals(48, db.getCount(DatabaseManager.TBL_WEATHER_ITEMS));
        assertEquals(8, db.getCount(DatabaseManager.TBL_BLENDING_ITEMS));
        assertEquals(3, db.getCount(DatabaseManager.TBL_BLUE_BLENDING_ITEMS));
        db.close();
        assertTrue(Spreference.getBoolean(app, "exist_blending_item_db"));
        assertEquals(1, Spreference.getInt(app, "obb_version"));
    }

    @Test
    public void aGpsFixWhileTheTermsAreOpenOpensThemOnlyOnce() throws Exception {
        SampleObb.install(app);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Pointing the API at port 9 on the loopback address keeps weather requests on this
        // machine.
        Spreference.setString(app, WwoApi.PREF_API_URL, "http://127.0.0.1:9/");
        Device device = new Device();
        // A longer 5500 ms launch lets startup settle on the terms screen before the fix arrives.
        Activity terms = device.launch(Duration.ofMillis(5500));
        assertTrue(terms instanceof TermsActivity);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.1);
        // The fix reaches listeners still registered from startup, and it must not open the terms
        // screen again.
        shadowOf(locations).simulateLocation(fix);
        device.run(Duration.ofMillis(2500));
        // The single count is the launch's own start of the terms screen, so a second start would
        // mean the fix reopened it.
        assertEquals(1, termsOpened());
    }

    /**
     * Drains every started Intent recorded so far and counts those aimed at TermsActivity, so a
     * later call sees only newer starts.
     */
    private int termsOpened() {
        int opened = 0;
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            opened += TermsActivity.class.getName().equals(started.getComponent().getClassName()) ? 1 : 0;
        }
        return opened;
    }

    @Test
    public void backOnTheIntroOpensNothingAfterIt() throws Exception {
        SampleObb.install(app);
        Device device = new Device();
        // Back is pressed 500 ms in, and the 2500 ms that follow are as long as the first test
        // needed to reach the terms screen.
        Activity intro = device.launch(Duration.ofMillis(500));
        intro.onBackPressed();
        device.run(Duration.ofMillis(2500));
        assertEquals(0, termsOpened());
    }

    @Test
    public void withoutTheExpansionFileTheDownloadEndsUnlicensed() throws Exception {
        // No sample expansion is installed here, so the launch stops on the download screen.
        Device device = new Device();
        Activity screen = device.launch(Duration.ofMillis(2500));
        assertTrue(screen instanceof ObbDownloaderActivity);

        Button left = (Button) screen.findViewById(R.id.button_left);
        // The left button starts the check. After it fails as unlicensed, the same button becomes
        // an exit button, and a second click finishes the screen.
        left.performClick();
        device.run(Duration.ofMillis(200));

        assertEquals(app.getString(R.string.obb_failed_unlicensed),
                ((TextView) screen.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(app.getString(R.string.obb_exit_app), left.getText().toString());
        left.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void nextIsEnabledOnlyWithBothTermsAccepted() {
        // The activity is built directly with Robolectric so that the result code set by the next
        // button can be read.
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
        Button next = (Button) terms.findViewById(R.id.btn_next);
        CheckBox privacy = (CheckBox) terms.findViewById(R.id.check_privacy_policy);
        CheckBox location = (CheckBox) terms.findViewById(R.id.check_location_base_service);

        // Next stays disabled until both boxes are checked, and privacy alone is not enough.
        assertFalse(next.isEnabled());
        privacy.setChecked(true);
        assertFalse(next.isEnabled());
        location.setChecked(true);
        assertTrue(next.isEnabled());

        next.performClick();
        assertTrue(Spreference.getBoolean(terms, "check_terms"));
        // Accepting stores check_terms, sets result code 11 and finishes the screen.
        assertEquals(11, shadowOf(terms).getResultCode());
        assertTrue(terms.isFinishing());
    }
}
