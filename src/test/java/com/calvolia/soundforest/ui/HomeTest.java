/*
 * Covers the startup birthday and profile screens, and the home screen's weather, profile,
 * biorhythm and daily blend. It also covers birthday changes made in settings, pauses caused by
 * calls, headset unplugging and connectivity changes, and the running notification. A stub weather
 * server is started before each test and its address is stored as the API URL, so home's weather
 * comes from the stub. Teardown stops all audio tracks and the server. launchHome seeds the
 * preferences of a user who has finished startup and launches through the Device stub, so most
 * tests begin on MainActivity with its data loaded.
 */
package com.calvolia.soundforest.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.calvolia.soundforest.common.manager.AudioTrackTaskManager;
import com.calvolia.soundforest.common.util.BioRythmUtils;
import com.calvolia.soundforest.common.util.DateUtil;
import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.common.util.weather.WwoApi;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.receiver.ConnectivityReceiver;
import com.calvolia.soundforest.receiver.PhoneStateReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import stubs.Device;
import stubs.SampleObb;
import stubs.WeatherServer;

/** J6 startup birthday, J7 startup profile, J8 home, J11 today's blend, J21 birthday setting, J27 interruptions, J28 notification. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WeatherServer weather;

    @Before
    public void startWeatherService() throws Exception {
        weather = new WeatherServer();
        Spreference.setString(app, WwoApi.PREF_API_URL, weather.start());
    }

    @After
    public void stopWeatherService() {
        AudioTrackTaskManager.stopAll();
        weather.stop();
    }

    /** A returning user with a birthday and a chosen city launches the app. */
    private Activity launchHome(Device device, String birthday) throws Exception {
        // The sample expansion is installed first so that the launch does not stop at the download
        // screen.
        SampleObb.install(app);
        // Accepted terms, startup step 3 and an already-shown guide together let the launch go
        // straight to home.
        Spreference.setBoolean(app, "check_terms", true);
        Spreference.setInt(app, "startup_step", 3);
        Spreference.setBoolean(app, "is_show_guide", true);
        // The birthday is stored through the Base64 setter as a yyyyMMdd string, the same form
        // that getBase64String returns in the checks below.
        Spreference.setBase64String(app, "birthday", birthday);
        Spreference.setString(app, "location_city", "Seoul, South Korea");
        Spreference.setString(app, "location_latitude", "37.57");
        Spreference.setString(app, "location_longitude", "126.98");
        // Returns the activity in front after 2500 ms of launch.
        return device.launch(Duration.ofMillis(2500));
    }

    @Test
    public void savingTheBirthdayOpensHome() {
        // The activity is built directly with Robolectric, not through Device, so only the next
        // started Intent is checked.
        StartupBirthdayActivity screen = Robolectric.buildActivity(StartupBirthdayActivity.class).setup().get();
        ((DatePicker) screen.findViewById(R.id.date_picker)).updateDate(1990, Calendar.MAY, 17);

        screen.findViewById(R.id.btn_save).performClick();

        // May 17, 1990 is saved as 19900517, and the startup step moves to 3.
        assertEquals("19900517", Spreference.getBase64String(app, "birthday"));
        assertEquals(3, Spreference.getInt(app, "startup_step"));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void startupProfileOpensANewProfileOrAsksThenHome() throws Exception {
        Device device = new Device();
        StartupProfileActivity screen = (StartupProfileActivity) device.start(new Intent(app, StartupProfileActivity.class));
        // Yes opens the new-profile screen. No asks first in a dialog, and the dialog's right
        // button confirms going home.
        screen.findViewById(R.id.btn_yes).performClick();
        assertEquals(SettingProfileNewActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.findViewById(R.id.btn_no).performClick();
        device.act("dlg_r_button");
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, Spreference.getInt(app, "startup_step"));
    }

    @Test
    public void homeShowsWeatherProfileBiorhythmAndTodaysBlend() throws Exception {
        // A birthday exactly 100 days before today is used. The expected biorhythm values are
        // recomputed with BioRythmUtils from the same context rather than hard-coded.
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.DAY_OF_MONTH, -100);
        Activity home = launchHome(new Device(), DateUtil.getYyyymmdd(birthday));

        assertTrue(home instanceof MainActivity);
        // The sun icon and 21°C come from the stub weather server's answer for the stored
        // coordinates.
        assertEquals(R.drawable.weather_sun, shadowOf(home.findViewById(R.id.wether_icon).getBackground()).getCreatedFromResId());
        assertEquals("21°C", text(home, R.id.temperature));
        assertEquals("Seoul, South Korea", text(home, R.id.country));
        // With no other profile created, home shows the standard profile's name.
        assertEquals(app.getString(R.string.profile_name_standard), text(home, R.id.profile_name));
        BioRythmUtils bio = new BioRythmUtils(app);
        // The int cast drops the fraction, so 57.9 shows as "57" and -12.4 as "-12".
        assertEquals(String.valueOf((int) bio.getPhysical()), text(home, R.id.bio_phy));
        assertEquals(String.valueOf((int) bio.getEmotion()), text(home, R.id.bio_emo));
        assertEquals(String.valueOf((int) bio.getIntelligence()), text(home, R.id.bio_int));
        // Only presence is checked: each of the three daily blend slots must show some title.
        for (int id : new int[] { R.id.blending_item_1, R.id.blending_item_2, R.id.blending_item_3 }) {
            assertTrue(text(home, id).length() > 0);
        }
    }

    @Test
    public void aBirthdayChangedInTheSettingsReachesHome() throws Exception {
        Device device = new Device();
        Activity home = launchHome(device, "19900517");
        home.findViewById(R.id.menu_setting).performClick();
        Activity settings = device.run(Duration.ofMillis(300));
        // Row 2 of the settings list opens the birthday screen.
        shadowOf((android.widget.ListView) settings.findViewById(android.R.id.list)).performItemClick(2);
        Activity birthday = device.run(Duration.ofMillis(300));
        ((DatePicker) birthday.findViewById(R.id.date_picker)).updateDate(1985, Calendar.APRIL, 12);
        birthday.findViewById(R.id.setting_birthday_save).performClick();
        device.run(Duration.ofMillis(300));
        // Backing out of settings must return to the same home instance, which then shows
        // biorhythm values for the new birthday.
        settings.findViewById(R.id.action_back).performClick();
        assertEquals(home, device.run(Duration.ofMillis(300)));

        assertEquals("19850412", Spreference.getBase64String(app, "birthday"));
        BioRythmUtils bio = new BioRythmUtils(app);
        assertEquals(String.valueOf((int) bio.getPhysical()), text(home, R.id.bio_phy));
        assertEquals(String.valueOf((int) bio.getEmotion()), text(home, R.id.bio_emo));
    }

    @Test
    public void playingTodaysBlendWritesAllThreeSoundsAndPauses() throws Exception {
        // Totals the bytes written by each track, so a track that wrote only a few samples does
        // not count as sounding.
        final Map<AudioTrack, Integer> written = new HashMap<AudioTrack, Integer>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (written) {
                written.merge(track, data.length, Integer::sum);
            }
        });
        Device device = new Device();
        Activity home = launchHome(device, "19900517");

        View play = home.findViewById(R.id.blending_play);
        play.performClick();
        device.run(Duration.ofMillis(1000));

        assertEquals(3, AudioTrackTaskManager.getAudioTrackList().size());
        synchronized (written) {
            int sounding = 0;
            for (int bytes : written.values()) {
                // The threshold works out as 22050 * 2 * 2 / 2 = 44100 bytes, so a track that
                // wrote 50000 bytes counts and one that wrote 40000 does not.
                sounding += bytes >= 22050 * 2 * 2 / 2 ? 1 : 0;
            }
            assertTrue(sounding >= 3);
        }
        // While sound plays, the play button's background switches to the pause drawable, and it
        // switches back to the today-play drawable after the second tap.
        assertEquals(R.drawable.btn_main_pause, shadowOf(play.getBackground()).getCreatedFromResId());

        device.run(Duration.ofMillis(1000));
        play.performClick();
        device.run(Duration.ofMillis(200));
        assertEquals(R.drawable.btn_main_today_play, shadowOf(play.getBackground()).getCreatedFromResId());
        // The pause reaches the first track's own audio object, not only the manager's state.
        assertTrue(AudioTrackTaskManager.getAudioTrackList().get(0).getAudioTrack().isPause());
    }

    @Test
    public void aCallOrAnUnpluggedHeadsetPausesAndTheCallsEndResumes() throws Exception {
        Device device = new Device();
        Activity home = launchHome(device, "19900517");
        home.findViewById(R.id.blending_play).performClick();
        device.run(Duration.ofMillis(300));
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        PhoneStateReceiver phone = new PhoneStateReceiver();
        // A ringing call pauses playback, and once the call state returns to idle, playback
        // resumes within 1300 ms.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        phone.onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        device.run(Duration.ofMillis(200));
        assertTrue(AudioTrackTaskManager.isPause());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        phone.onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        device.run(Duration.ofMillis(1300));
        assertTrue(AudioTrackTaskManager.isPlaying());

        // An unplug broadcast with state 0 pauses playback as well, and home's button shows the
        // play drawable again.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        device.run(Duration.ofMillis(200));
        assertTrue(AudioTrackTaskManager.isPause());
        assertEquals(R.drawable.btn_main_today_play, shadowOf(home.findViewById(R.id.blending_play).getBackground()).getCreatedFromResId());
        // Over the profile screens, with home's paused player as the last player, nothing more happens.
        device.start(new Intent(app, SettingProfileNewActivity.class));
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        device.start(new Intent(app, SettingProfileDetailActivity.class));
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        device.run(Duration.ofMillis(200));
        assertTrue(AudioTrackTaskManager.isPause());

        // The first connectivity broadcast uses the shadow's default active network, and after
        // 2200 ms it has been passed on.
        new ConnectivityReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        device.run(Duration.ofMillis(2200));
        // Losing every network is passed on as well.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new ConnectivityReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        device.run(Duration.ofMillis(2200));
        // Exactly two forwarded broadcasts are expected, one for each connectivity change and none
        // duplicated.
        int passedOn = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            passedOn += Sconfig.ACTION_CONNECTIVITY_CHANGE.equals(sent.getAction()) ? 1 : 0;
        }
        assertEquals(2, passedOn);
    }

    @Test
    public void homePostsTheRunningNotificationWhichBringsTheAppBack() throws Exception {
        Device device = new Device();
        launchHome(device, "19900517");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Launching home posts exactly one notification, titled with the app name.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification running = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), shadowOf(running).getContentTitle().toString());

        // Sending the notification's content PendingIntent starts DummyActivity, which finishes as
        // soon as it is started.
        running.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(DummyActivity.class.getName(), tapped.getComponent().getClassName());
        assertTrue(device.start(tapped).isFinishing());
    }

    /**
     * Reads a TextView's current text, and throws ClassCastException if the id belongs to a view
     * of another type.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
