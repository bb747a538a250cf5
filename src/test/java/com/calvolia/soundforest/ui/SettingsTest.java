/*
 * Checks the settings menu and the screens behind it: the row-to-screen mapping, the sleep timer's
 * alarm, countdown and stop of playback, guide paging, the version and licence screens, the lite
 * profile popup, profile measuring, saving and detail, the tone task and profile use-time
 * accounting. Screens are driven through the Device helper, dialogs through its act calls, and
 * results are read from Robolectric shadows, toasts, Spreference and DatabaseManager. Tests that
 * need audio register ShadowAudioTrack listeners to see which tracks get written. After each test
 * every track is stopped and the player context cleared, so no playback outlives its test.
 */
package com.calvolia.soundforest.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calvolia.soundforest.common.manager.AudioTrackTaskManager;
import com.calvolia.soundforest.common.manager.DatabaseManager;
import com.calvolia.soundforest.common.manager.ProfileAudioTrackTask;
import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.model.ProfileItemData;
import com.calvolia.soundforest.receiver.TimerReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.Device;
import stubs.SampleObb;

/** J18 settings menu, J19 sleep timer, J20 guide, J23 version and licences, J24-J26 profiles. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Starts screens, advances device time and answers dialogs for every test here.
     */
    private final Device device = new Device();

    @After
    public void stopPlaying() {
        AudioTrackTaskManager.stopAll();
        AudioTrackTaskManager.setPlayerContext(null);
    }

    @Test
    public void eachSettingsRowOpensItsScreen() {
        Activity settings = device.start(new Intent(app, SettingsActivity.class));
        ListView rows = (ListView) settings.findViewById(android.R.id.list);
        // The array follows the rows' order; the menu must have exactly these six rows.
        Class<?>[] screens = { SettingProfileActivity.class, SettingTimerActivity.class, SettingBirthdayActivity.class,
                SettingLocationActivity.class, SettingGuideActivity.class, SettingVersionInfoActivity.class };
        assertEquals(6, rows.getAdapter().getCount());
        for (int row = 0; row < screens.length; row++) {
            shadowOf(rows).performItemClick(row);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen its own click started.
            assertEquals(screens[row].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theSleepTimerIsSetCancelledAndStopsPlayback() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Activity timer = device.start(new Intent(app, SettingTimerActivity.class));
        timer.findViewById(R.id.min_30).performClick();
        // Choosing 30 minutes and saving schedules one alarm and closes the timer screen.
        timer.findViewById(R.id.save_timer).performClick();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(TimerReceiver.ACTION_RECEIVE_PLAY_TIMER, shadowOf(alarm.operation).getSavedIntent().getAction());
        // The alarm's trigger time is the same value the screen stores as timer_value.
        assertEquals(alarm.triggerAtTime, Spreference.getLong(app, "timer_value"));
        assertTrue(timer.isFinishing());
        Activity countdown = device.start(new Intent(app, SettingTimerActivity.class));
        device.run(Duration.ofMillis(1100));
        // Reopened about 1.1 s later, the countdown has lost a second or two from 30 minutes, for
        // example 00:29:58, so only the prefix "00:29:5" is checked.
        assertTrue(((TextView) countdown.findViewById(R.id.set_time)).getText().toString().startsWith("00:29:5"));

        CommonUtils.cancelTimer(app);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        // Playback needs the sample expansion file and a launch before the blending item stream.bc
        // is looked up.
        SampleObb.install(app);
        device.launch(Duration.ofMillis(500));
        android.os.Bundle bundle = new android.os.Bundle();
        DatabaseManager db = new DatabaseManager(app).open();
        ArrayList<com.calvolia.soundforest.model.BlendingItemData> picks = new ArrayList<>();
        picks.add(db.getBlendingItemByFileName("stream.bc"));
        db.close();
        bundle.putParcelableArrayList("extra_list_array", picks);
        // Auto-play with the one picked item, passed as a parcelable list inside the "bundle"
        // extra, starts playback.
        device.start(new Intent(app, BlendingActivity.class).putExtra("extra_auto_play", true).putExtra("bundle", bundle));
        device.run(Duration.ofMillis(300));
        assertTrue(AudioTrackTaskManager.isPlaying());
        // The receiver is called directly with the timer action, as the alarm would deliver it,
        // and must stop playback.
        new TimerReceiver().onReceive(app, new Intent(TimerReceiver.ACTION_RECEIVE_PLAY_TIMER));
        device.run(Duration.ofMillis(300));
        assertFalse(AudioTrackTaskManager.isPlaying());
    }

    @Test
    public void theGuideTurnsPagesAndCloses() throws Exception {
        Activity guide = device.start(new Intent(app, SettingGuideActivity.class));
        ViewFlipper pages = (ViewFlipper) guide.findViewById(R.id.flipper_view);
        // Six pages, indexed 0 to 5.
        assertEquals(6, pages.getChildCount());
        guide.findViewById(R.id.arrow_right).performClick();
        guide.findViewById(R.id.arrow_right).performClick();
        assertEquals(2, pages.getDisplayedChild());
        // Page indices start at 0, so page 2 matches dot_03.
        assertEquals(R.drawable.bg_oval_7_aade84, shadowOf(guide.findViewById(R.id.dot_03).getBackground()).getCreatedFromResId());
        guide.findViewById(R.id.arrow_left).performClick();
        assertEquals(1, pages.getDisplayedChild());
        // Four more right taps move from page 1 to page 5, the last, where exit_button closes the
        // guide.
        for (int page = 1; page < 5; page++) {
            guide.findViewById(R.id.arrow_right).performClick();
        }
        guide.findViewById(R.id.exit_button).performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void versionShowsItsTextLinksHomeAndTheLicences() throws Exception {
        Activity version = device.start(new Intent(app, SettingVersionInfoActivity.class));
        assertEquals("Version 1.0.lite", ((TextView) version.findViewById(R.id.version)).getText().toString());
        version.findViewById(R.id.go_home).performClick();
        Intent home = shadowOf(version).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, home.getAction());
        assertEquals("http", home.getData().getScheme());

        version.findViewById(R.id.open_source).performClick();
        Activity licences = device.run(Duration.ofMillis(200));
        assertTrue(licences instanceof SettingOpenSourceInfoActivity);
        assertTrue(((TextView) licences.findViewById(R.id.opensource_info)).getText().toString().contains("JOrbis"));
    }

    @Test
    public void theLiteProfileScreenShowsTheStorePopupWhichClosesIt() throws Exception {
        SampleObb.install(app);
        device.launch(Duration.ofMillis(500));
        // In the lite build the profile screen opens with the store popup, and its left button
        // finishes the profile screen.
        Activity profiles = device.start(new Intent(app, SettingProfileActivity.class));
        assertEquals(app.getString(R.string.free_info_profile_manager),
                ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dlg_text)).getText().toString());
        device.act("dlg_l_button");
        assertTrue(profiles.isFinishing());
    }

    /** Each track that is written to, once per write. */
    private static List<AudioTrack> tracksFed() {
        // Registers a new listener on each call; the returned list fills from audio writes, so
        // callers lock it when reading.
        final List<AudioTrack> fed = new ArrayList<AudioTrack>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (fed) {
                fed.add(track);
            }
        });
        return fed;
    }

    @Test
    public void aNewProfileIsMeasuredWithTonesAndSavedByName() throws Exception {
        List<AudioTrack> tones = tracksFed();
        Activity measure = device.start(new Intent(app, SettingProfileNewActivity.class));
        // The sequence of btn_start, btn_right and btn_cutoff taps with runs between them carries
        // the measurement through to the save screen.
        measure.findViewById(R.id.btn_start).performClick();
        device.run(Duration.ofMillis(500));
        synchronized (tones) {
            // The sweep's tone: frequencyGenerator's mono 44.1 kHz samples.
            assertTrue(tones.stream().anyMatch(track -> track.getSampleRate() == 44100 && track.getChannelCount() == 1));
        }
        measure.findViewById(R.id.btn_start).performClick();
        measure.findViewById(R.id.btn_start).performClick();
        device.run(Duration.ofMillis(300));
        measure.findViewById(R.id.btn_start).performClick();
        measure.findViewById(R.id.btn_right).performClick();
        measure.findViewById(R.id.btn_cutoff).performClick();
        device.run(Duration.ofMillis(300));
        measure.findViewById(R.id.btn_cutoff).performClick();
        Activity save = device.run(Duration.ofMillis(300));
        assertTrue(save instanceof SettingProfileSaveActivity);

        // Saving with an empty name only shows the input_profile_name toast; no profile is
        // written.
        save.findViewById(R.id.action_r_button).performClick();
        assertEquals(app.getString(R.string.input_profile_name), ShadowToast.getTextOfLatestToast());
        DatabaseManager db = new DatabaseManager(app).open();
        assertEquals(0, db.getProfileCount());

        ((EditText) save.findViewById(R.id.profile_edit_name)).setText("Left ear");
        save.findViewById(R.id.action_r_button).performClick();
        assertEquals(1, db.getProfileCount());
        ProfileItemData saved = db.getProfileById(db.getProfileIdByName("Left ear"));
        // The measured frequency and adjustment are stored as positive values.
        assertTrue(saved.getFrequency() > 0);
        assertTrue(saved.getAdjust() > 0);
        db.close();
    }

    /** Stores a profile through the given manager, which is closed again; returns its id. */
    private static int storeLeftEar(DatabaseManager db) {
        // Opens the given manager, inserts the profile with frequency 2000, looks its id up by
        // name and closes the manager, which the caller may open again.
        db.open();
        ProfileItemData profile = new ProfileItemData();
        profile.setData(0, "Left ear", "", 2000, 250, 7);
        db.insertProfile(profile);
        int id = db.getProfileIdByName("Left ear");
        db.close();
        return id;
    }

    @Test
    public void profileDetailShowsItsValuesPlaysItsToneAndMutes() throws Exception {
        // A fresh manager is passed, since storeLeftEar closes it.
        int id = storeLeftEar(new DatabaseManager(app));

        Activity detail = device.start(new Intent(app, SettingProfileDetailActivity.class).putExtra("extra_db_id", id));
        assertEquals("2000", ((TextView) detail.findViewById(R.id.profile_frequency)).getText().toString());
        // Playing swaps the play button's background to the stop drawable; the speaker tap then
        // brings the volume to 0.
        detail.findViewById(R.id.profile_play).performClick();
        device.run(Duration.ofMillis(300));
        assertEquals(R.drawable.btn_profile_detail_stop, shadowOf(detail.findViewById(R.id.profile_play).getBackground()).getCreatedFromResId());
        detail.findViewById(R.id.profile_speaker).performClick();
        assertEquals(0, CommonUtils.getVolume(app));

        // Opened without a stored profile, there is nothing to play or mute.
        Activity none = device.start(new Intent(app, SettingProfileDetailActivity.class));
        none.findViewById(R.id.profile_play).performClick();
        none.findViewById(R.id.profile_speaker).performClick();
        assertEquals(R.drawable.btn_profile_detail_play, shadowOf(none.findViewById(R.id.profile_play).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aToneEndsWhenStartedAgainOrStoppedBeforeItRuns() throws Exception {
        List<AudioTrack> fed = tracksFed();
        // One task is reused: a second start while playing, a stop, and a start followed at once
        // by a stop.
        ProfileAudioTrackTask tone = new ProfileAudioTrackTask();
        tone.startPlay(app, 3, 1000);
        device.run(Duration.ofMillis(300));
        tone.startPlay(app, 3, 2000);
        device.run(Duration.ofMillis(300));
        tone.stopPlay();
        tone.startPlay(app, 3, 1000);
        tone.stopPlay();
        device.run(Duration.ofMillis(300));
        synchronized (fed) {
            // Writes from before the stops are dropped; the next 500 ms must produce none, so no
            // tone is left running.
            fed.clear();
        }
        device.run(Duration.ofMillis(500));
        synchronized (fed) {
            assertTrue(fed.isEmpty());
        }
    }

    @Test
    public void useTimeIsAddedToTheCurrentProfileAndSkippedWithoutOne() {
        DatabaseManager db = new DatabaseManager(app);
        int id = storeLeftEar(db);
        Spreference.setLong(app, "player_start_time", System.currentTimeMillis() - 60000);
        // id + 1 matches no stored profile, so this first save has nothing to add to.
        Spreference.setInt(app, "current_profile_dbid", id + 1);
        CommonUtils.saveProfileUseTime(app, true);
        Spreference.setInt(app, "current_profile_dbid", id);
        // With the stored id the minute is credited, so the total reaches at least 60000 ms.
        CommonUtils.saveProfileUseTime(app, true);
        // The same manager, opened again after its close, reads the total.
        assertTrue(db.open().getProfileById(id).getUseTimePlayer() >= 60000);
        db.close();
    }
}
