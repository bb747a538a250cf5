/*
 * Exercises the music player and the playlist screens against a media-store provider that serves a
 * temporary folder holding one MP3 and one WAV. Setup builds that folder, registers the provider
 * under the "media" authority, installs the sample expansion file, marks the first-run preferences
 * done and launches the app on the Device helper, while an AudioTrack listener records each
 * write's format into rates. Tests then move between screens with the helper's start, run and act
 * calls, check views, toasts and the ring player, and read playlists back through DatabaseManager.
 * After each test all tracks are stopped and the player context is cleared.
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
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvolia.soundforest.common.manager.AudioTrackTaskManager;
import com.calvolia.soundforest.common.manager.DatabaseManager;
import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.model.CommonMusicItemData;
import com.calvolia.soundforest.model.PlaylistItemData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.Device;
import stubs.MediaStoreProvider;
import stubs.SampleObb;

/** J16 music player, J17 playlists, on the media-store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Gives each test a fresh music folder, removed when the test ends.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final Device device = new Device();
    /**
     * Each entry encodes one write as sample rate times ten plus channel count, so 44100 Hz stereo
     * is 441002; the listener and the assertions both lock the list.
     */
    private final List<Integer> rates = new ArrayList<Integer>();
    private File music;

    @Before
    public void fillTheMediaStore() throws Exception {
        music = storage.newFolder("music");
        // The WAV sits in rock/music, a folder named like the root "music", which the folder test
        // depends on.
        File rock = new File(music, "rock");
        new File(rock, "music").mkdirs();
        Files.copy(new File("src/test/resources/audio/song.mp3").toPath(), new File(rock, "song.mp3").toPath());
        Files.copy(new File("src/test/resources/audio/song.wav").toPath(), new File(rock, "music/song.wav").toPath());
        // The folder is handed over before the provider is registered under "media", the authority
        // MediaStore queries go to.
        MediaStoreProvider.setFolder(music);
        // The app has been launched once (the default profile is made then) and its expansion
        // file is mounted, which every player checks before it plays.
        SampleObb.install(app);
        // These three preferences are written before the launch so the terms, startup steps and
        // guide count as already done.
        Spreference.setBoolean(app, "check_terms", true);
        Spreference.setInt(app, "startup_step", 3);
        Spreference.setBoolean(app, "is_show_guide", true);
        device.launch(Duration.ofMillis(2500));
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (rates) {
                rates.add(track.getSampleRate() * 10 + track.getChannelCount());
            }
        });
    }

    @After
    public void stopPlaying() {
        // Stopping every track and clearing the player context keeps one test's playback from
        // running into the next.
        AudioTrackTaskManager.stopAll();
        AudioTrackTaskManager.setPlayerContext(null);
    }

    /**
     * Looks the fragment up by tag and casts it, so a missing tag or a fragment that is not a
     * ListFragment throws.
     */
    private static ListView list(Activity activity, String tag) {
        return ((ListFragment) activity.getFragmentManager().findFragmentByTag(tag)).getListView();
    }

    /** The MP3 (media id 2: its path sorts after the WAV's folder) first, then the WAV. */
    private long playlistOfBothSongs() {
        DatabaseManager db = new DatabaseManager(app).open();
        db.insertPlayList("Both", 2, -1);
        long id = db.getPlayListIdByName("Both");
        // Counting down inserts media id 2 before id 1, which puts the MP3 at index 0 and the WAV
        // at index 1.
        for (long mediaId = 2; mediaId >= 1; mediaId--) {
            CommonMusicItemData item = new CommonMusicItemData();
            item.setMediaId(mediaId);
            item.setPlaylistId(id);
            db.insertPlayListItem(item);
        }
        db.close();
        return id;
    }

    @Test
    public void thePlayerPlaysTheMp3ThenTheWavAndSeeks() throws Exception {
        long playlist = playlistOfBothSongs();
        Spreference.setLong(app, "last_play_list", playlist);
        Spreference.setInt(app, "last_play_index", 0);

        // The extra_bundle flag together with last_play_list and last_play_index has the player
        // resume that playlist at the MP3.
        Activity player = device.start(new Intent(app, PlayerActivity.class).putExtra("extra_bundle", true));
        device.run(Duration.ofMillis(300));
        assertEquals("Morning Song", ((TextView) player.findViewById(R.id.song_title)).getText().toString());
        assertEquals("Forest Band", ((TextView) player.findViewById(R.id.song_artist)).getText().toString());

        SeekBar position = (SeekBar) player.findViewById(R.id.player_seekbar);
        // Progress is in milliseconds: setting 1000 and ending the touch seeks, and the clock then
        // reads "00:01".
        position.setProgress(1000);
        shadowOf(position).getOnSeekBarChangeListener().onStopTrackingTouch(position);
        device.run(Duration.ofMillis(200));
        assertEquals("00:01", ((TextView) player.findViewById(R.id.player_playing_time)).getText().toString());
        assertTrue(position.getProgress() >= 1000);

        // Polls at most 30 times at 100 ms, three seconds of device time, for the WAV to take
        // over; the assertion below fails if it never does.
        for (int wait = 0; wait < 30 && !"song".equals(((TextView) player.findViewById(R.id.song_title)).getText().toString()); wait++) {
            device.run(Duration.ofMillis(100));
        }
        assertEquals("song", ((TextView) player.findViewById(R.id.song_title)).getText().toString());
        // One more second lets the WAV's PCM writes reach the listener before rates is read.
        device.run(Duration.ofMillis(1000));
        synchronized (rates) {
            // The WAV goes through the PCM path's 44.1 kHz stereo track.
            assertTrue(rates.contains(44100 * 10 + 2));
        }
    }

    @Test
    public void afterTheListHasEndedPlayStartsItAgain() throws Exception {
        Spreference.setLong(app, "last_play_list", playlistOfBothSongs());
        // Index 1 is the WAV, the last item, so ending it leaves no next song.
        Spreference.setInt(app, "last_play_index", 1);
        Intent play = new Intent(app, PlayerActivity.class).putExtra("extra_bundle", true);
        Activity player = device.start(play);
        device.run(Duration.ofMillis(300));
        // A seek to the very end of the WAV ends the song there.
        SeekBar position = (SeekBar) player.findViewById(R.id.player_seekbar);
        position.setProgress(position.getMax());
        shadowOf(position).getOnSeekBarChangeListener().onStopTrackingTouch(position);
        // Waits up to 40 steps of 100 ms for the no-next-song toast.
        for (int wait = 0; wait < 40 && !app.getString(R.string.player_no_next_song).equals(ShadowToast.getTextOfLatestToast()); wait++) {
            device.run(Duration.ofMillis(100));
        }
        assertEquals(app.getString(R.string.player_no_next_song), ShadowToast.getTextOfLatestToast());
        assertFalse(AudioTrackTaskManager.isRingPlayerPlaying());
        player.findViewById(R.id.action_back).performClick();
        device.run(Duration.ofMillis(200));

        // The same intent, started once the list has ended and the player was closed, must play
        // again rather than stay stopped.
        device.start(play);
        device.run(Duration.ofMillis(300));
        assertTrue(AudioTrackTaskManager.isRingPlayerPlaying());
    }

    @Test
    public void aPlaylistIsMadeFromTheSongsTabPlayedRenamedAndDeleted() throws Exception {
        Activity grid = device.start(new Intent(app, PlaylistActivity.class));
        device.run(Duration.ofMillis(200));
        android.widget.GridView cells = (android.widget.GridView) ((android.app.Fragment) grid.getFragmentManager()
                .findFragmentByTag("fragment_playlist_grid")).getView();
        // With no playlists yet, cell 0 opens the add screen; once one exists it opens that
        // playlist, and the grid holds one cell more than there are playlists (2 for 1, then 1 for
        // 0).
        shadowOf(cells).performItemClick(0);
        Activity add = device.run(Duration.ofMillis(300));
        assertTrue(add instanceof PlaylistAddActivity);

        ListView songs = list(add, "fragment_playlist_detail");
        assertEquals(2, songs.getAdapter().getCount());
        shadowOf(songs).performItemClick(0);
        shadowOf(songs).performItemClick(1);
        add.findViewById(R.id.btn_right).performClick();
        // act types the name into the dialog's text field, and the next act presses the dialog's
        // right button.
        device.act("dlg_input_text=Evening");
        device.act("dlg_r_button");
        Activity back = device.run(Duration.ofMillis(500));

        // The manager stays open across the following steps and is closed only at the end.
        DatabaseManager db = new DatabaseManager(app).open();
        ArrayList<PlaylistItemData> playlists = db.getPlayLists();
        assertEquals(1, playlists.size());
        assertEquals(2, db.getPlayListItemsById(app, playlists.get(0).getPlaylistId()).size());
        assertTrue(back instanceof PlaylistActivity);

        cells = (android.widget.GridView) ((android.app.Fragment) back.getFragmentManager()
                .findFragmentByTag("fragment_playlist_grid")).getView();
        assertEquals(2, cells.getAdapter().getCount());
        shadowOf(cells).performItemClick(0);
        Activity detail = device.run(Duration.ofMillis(300));
        assertTrue(detail instanceof PlaylistDetailActivity);
        // btn_center starts the playlist in the player, where the ring player must already be
        // playing on arrival.
        detail.findViewById(R.id.btn_center).performClick();
        Activity player = device.run(Duration.ofMillis(300));
        assertTrue(player instanceof PlayerActivity);
        assertTrue(AudioTrackTaskManager.isRingPlayerPlaying());
        player.findViewById(R.id.play_song).performClick();
        player.findViewById(R.id.action_back).performClick();
        device.run(Duration.ofMillis(200));

        detail.findViewById(R.id.btn_right).performClick();
        device.run(Duration.ofMillis(200));
        detail.findViewById(R.id.btn_right).performClick();
        device.act("dlg_input_text=Night");
        device.act("dlg_r_button");
        // The rename is written at once, so the name reads back from the same open manager without
        // any wait.
        assertEquals("Night", db.getPlaylistNameById(playlists.get(0).getPlaylistId()));

        detail.finish();
        back = device.run(Duration.ofMillis(300));
        cells = (android.widget.GridView) ((android.app.Fragment) back.getFragmentManager()
                .findFragmentByTag("fragment_playlist_grid")).getView();
        // Long-clicking cell 0 with a null view and id 0, then confirming, deletes the playlist;
        // only the add cell stays.
        cells.getOnItemLongClickListener().onItemLongClick(cells, null, 0, 0);
        device.act("dlg_r_button");
        assertTrue(db.getPlayLists().isEmpty());
        assertEquals(1, cells.getCount());
        db.close();
    }

    @Test
    public void recreatedPlaylistScreensKeepOneList() {
        // Each screen is set up and then recreated; afterwards its container must hold a single
        // child, not one added on each creation.
        Activity playlists = Robolectric.buildActivity(PlaylistActivity.class).setup().recreate().get();
        Activity add = Robolectric.buildActivity(PlaylistAddActivity.class).setup().recreate().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, ((android.view.ViewGroup) playlists.findViewById(R.id.play_list_grid_view)).getChildCount());
        assertEquals(1, ((android.view.ViewGroup) add.findViewById(R.id.add_playlist_musics)).getChildCount());
    }

    @Test
    public void aFolderWhoseNameAppearsEarlierInThePathListsOnlyItsOwnSongs() throws Exception {
        Activity add = device.start(new Intent(app, PlaylistAddActivity.class));
        add.findViewById(R.id.sort_folders).performClick();
        device.run(Duration.ofMillis(300));
        ListView folders = list(add, "fragment_playlist_detail");
        // Stays -1 when no row is titled "music"; with several such rows the last one wins.
        int inner = -1;
        for (int row = 0; row < folders.getAdapter().getCount(); row++) {
            if ("music".equals(((CommonMusicItemData) folders.getAdapter().getItem(row)).getSongTitle())) {
                inner = row;
            }
        }
        assertFalse(inner == -1);

        shadowOf(folders).performItemClick(inner);
        Activity detail = device.run(Duration.ofMillis(300));
        assertTrue(detail instanceof PlaylistAddDetailActivity);
        ListView songs = list(detail, "fragment_playlist_detail");
        // Only the WAV under rock/music may be listed, not the MP3 in rock, although the root
        // folder is also called "music".
        assertEquals(1, songs.getAdapter().getCount());
        assertEquals("song", ((CommonMusicItemData) songs.getAdapter().getItem(0)).getSongTitle());
    }
}
