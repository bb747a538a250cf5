/*
 * Drives the blending screens end to end: the selectable sound list, the blending player, the
 * sound therapy presets and the saved-blendings list. Setup mounts the sample expansion and idles
 * the main looper so the catalogue is ready. It also registers an audio data listener that records
 * each AudioTrack that receives samples, which is how the tests show that sound is really written.
 * AudioTrackTaskManager is called statically and holds the playlist and playback state shared by
 * all screens, so teardown stops every track. Screens are started and time is advanced through the
 * Device stub, and lists are read through fragments found by tag.
 */
package com.calvolia.soundforest.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListFragment;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.calvolia.soundforest.common.manager.AudioTrackTaskManager;
import com.calvolia.soundforest.common.manager.DatabaseManager;
import com.calvolia.soundforest.common.manager.ObbManager;
import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.model.AudioTrackData;
import com.calvolia.soundforest.model.BlendingItemData;
import com.calvolia.soundforest.model.CommonMusicItemData;
import com.calvolia.soundforest.model.MyBlendingItemData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import stubs.Device;
import stubs.SampleObb;

/** J12 blending list, J13 blending player, J14 sound therapy, J15 my blendings. */
@RunWith(RobolectricTestRunner.class)
public class BlendingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Device device = new Device();
    /**
     * The listener fills this set from the audio side, so every access is synchronized on the set,
     * and a track is added once however many buffers it writes.
     */
    private final Set<AudioTrack> writers = new HashSet<AudioTrack>();

    @Before
    public void mountTheSounds() throws Exception {
        SampleObb.install(app);
        new ObbManager(app).initObb();
        shadowOf(Looper.getMainLooper()).idle();
        // The listener is called whenever a shadowed track writes data, and it records the track.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (writers) {
                writers.add(track);
            }
        });
    }

    @After
    public void stopPlaying() {
        // The manager's state is static, so tracks started in one test would otherwise still be
        // playing in the next.
        AudioTrackTaskManager.stopAll();
    }

    /**
     * Finds the ListFragment added under the tag and returns its ListView. An unknown tag leads to
     * a NullPointerException when getListView is called.
     */
    private static ListView list(Activity activity, String tag) {
        return ((ListFragment) activity.getFragmentManager().findFragmentByTag(tag)).getListView();
    }

    /**
     * Looks up each file name in the blending catalogue in the order given, opening and closing a
     * database connection of its own.
     */
    private ArrayList<BlendingItemData> picks(String... fileNames) {
        DatabaseManager db = new DatabaseManager(app).open();
        ArrayList<BlendingItemData> picks = new ArrayList<BlendingItemData>();
        for (String name : fileNames) {
            picks.add(db.getBlendingItemByFileName(name));
        }
        db.close();
        return picks;
    }

    @Test
    public void upToThreePicksGoOnToThePlayerAndAFourthIsRefused() throws Exception {
        Activity screen = device.start(new Intent(app, BlendingListActivity.class));
        ListView rows = list(screen, "fragment_playlist_grid");
        // The list shows 7 selectable sounds from the sample catalogue.
        assertEquals(7, rows.getAdapter().getCount());

        // Tapping the first three rows starts their sounds straight away, so playback is already
        // running before the player opens.
        for (int row = 0; row < 3; row++) {
            shadowOf(rows).performItemClick(row);
        }
        device.run(Duration.ofMillis(300));
        assertTrue(AudioTrackTaskManager.isPlaying());
        // A fourth pick is refused with the maximum-reached toast, which fixes the limit at three.
        shadowOf(rows).performItemClick(3);
        assertEquals(app.getString(R.string.max_blending_number_reached), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.btn_left).performClick();
        // Device.run returns the activity in front once the time has passed, and the left button
        // is expected to have opened BlendingActivity.
        Activity player = device.run(Duration.ofMillis(300));
        assertTrue(player instanceof BlendingActivity);
        ArrayList<AudioTrackData> tracks = AudioTrackTaskManager.getAudioTrackList();
        assertEquals(3, tracks.size());
        DatabaseManager db = new DatabaseManager(app).open();
        // Each track's media path is a catalogue file name. Its title must match the row tapped in
        // the same position, which shows that the picks keep their order.
        for (int row = 0; row < 3; row++) {
            assertEquals(((CommonMusicItemData) rows.getAdapter().getItem(row)).getSongTitle(),
                    db.getBlendingItemByFileName(tracks.get(row).getMediaPath()).getTitle());
        }
        db.close();
    }

    @Test
    public void theBlendingPlayerPlaysEachSoundAtItsOwnVolume() throws Exception {
        android.os.Bundle bundle = new android.os.Bundle();
        // The player reads its picks from a Parcelable list inside a nested bundle, and
        // extra_auto_play starts playback without a tap.
        bundle.putParcelableArrayList("extra_list_array", picks("forest_rain.bc", "piano_t1.bc", "cafe.bc"));
        Activity player = device.start(new Intent(app, BlendingActivity.class)
                .putExtra("extra_auto_play", true).putExtra("bundle", bundle));
        device.run(Duration.ofMillis(500));

        assertEquals(3, AudioTrackTaskManager.getAudioTrackList().size());
        synchronized (writers) {
            // The check is at least three because the set counts each distinct AudioTrack that
            // wrote samples within the 500 ms.
            assertTrue(writers.size() >= 3);
        }
        ListView rows = list(player, "fragment_playlist_detail");
        // populateItems lays out the rows so that getChildAt can reach the second row's volume
        // bar.
        shadowOf(rows).populateItems();
        SeekBar volume = (SeekBar) rows.getChildAt(1).findViewById(R.id.player_volumebar);
        // The new level is applied by the listener's onStopTrackingTouch, which is called here by
        // hand the way a finished drag would call it, and it stores 2 on the second track.
        volume.setProgress(2);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertEquals(2, AudioTrackTaskManager.getAudioTrackList().get(1).getVolume());

        // The right action button turns sequence play on, which is stored under the
        // soundtherapy_sequnce_play key.
        player.findViewById(R.id.action_r_button).performClick();
        assertTrue(Spreference.getBoolean(app, "soundtherapy_sequnce_play"));
    }

    @Test
    public void aTherapyPresetPlaysSequencePlayMovesToTheNextAndPauseSilencesAll() throws Exception {
        // Sequence play is switched on beforehand so that the therapy screen moves on to the next
        // preset by itself.
        Spreference.setBoolean(app, "soundtherapy_sequnce_play", true);
        // Launched once before, so the default profile that pausing records its time in is made.
        Spreference.setBoolean(app, "check_terms", true);
        Spreference.setInt(app, "startup_step", 3);
        Spreference.setBoolean(app, "is_show_guide", true);
        device.launch(Duration.ofMillis(2500));
        Activity grid = device.start(new Intent(app, BlueBlendingActivity.class));
        // The grid fragment's root view is itself the GridView.
        GridView presets = (GridView) ((android.app.Fragment) grid.getFragmentManager().findFragmentByTag("fragment_playlist_grid")).getView();
        assertEquals(4, presets.getAdapter().getCount());

        shadowOf(presets).performItemClick(1);
        Activity therapy = device.run(Duration.ofMillis(500));
        assertTrue(therapy instanceof BlueBlendingListActivity);
        assertTrue(AudioTrackTaskManager.isPlaying());
        assertEquals("Quiet cafe", title(therapy));

        // Some 3.5 s later sequence play has moved on to the next preset title, and playback
        // continues across the change.
        device.run(Duration.ofMillis(3500));
        assertEquals("Night journey", title(therapy));
        assertTrue(AudioTrackTaskManager.isPlaying());

        device.run(Duration.ofMillis(3000));
        assertEquals("Rainy forest", title(therapy));
        // Pausing and then leaving the screen must silence every track.
        therapy.findViewById(R.id.blending_play).performClick();
        therapy.findViewById(R.id.action_back).performClick();
        device.run(Duration.ofMillis(300));
        // Writes made before the pause are discarded, so only writes in the following 500 ms
        // count, and there must be none.
        synchronized (writers) {
            writers.clear();
        }
        device.run(Duration.ofMillis(500));
        assertEquals(0, writers.size());
    }

    @Test
    public void myBlendingsAreListedPlayedAndDeleted() throws Exception {
        DatabaseManager db = new DatabaseManager(app).open();
        MyBlendingItemData first = new MyBlendingItemData();
        first.setData("Evening", "stream.bc", "harp_t2.bc", "", 8, 6, 0);
        db.insertMyBlendingItem(first);
        MyBlendingItemData second = new MyBlendingItemData();
        second.setData("Morning", "cafe.bc", "", "", 9, 0, 0);
        db.insertMyBlendingItem(second);

        Activity screen = device.start(new Intent(app, MyBlendingListActivity.class));
        ListView rows = list(screen, "fragment_playlist_detail");
        assertEquals(2, rows.getAdapter().getCount());

        shadowOf(rows).performItemClick(0);
        // Tapping a saved blending starts BlendingActivity, and only the Intent is checked; the
        // activity itself is not run.
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(BlendingActivity.class.getName(), play.getComponent().getClassName());

        // The right action button enters delete mode. Row 1 is then selected and btn_right deletes
        // it, and because Evening remains, that row was Morning.
        screen.findViewById(R.id.action_r_button).performClick();
        device.run(Duration.ofMillis(200));
        shadowOf(rows).performItemClick(1);
        screen.findViewById(R.id.btn_right).performClick();
        assertEquals(1, db.getAllMyBlendingItems().size());
        assertEquals("Evening", db.getAllMyBlendingItems().get(0).getName());
        // The adapter must refresh after the deletion, and the only requirement is that it no
        // longer holds two rows.
        assertFalse(rows.getAdapter().getCount() == 2);
        db.close();
    }

    /**
     * Reads the screen's title view, which shows the name of the current preset.
     */
    private static String title(Activity activity) {
        return ((android.widget.TextView) activity.findViewById(R.id.title)).getText().toString();
    }
}
