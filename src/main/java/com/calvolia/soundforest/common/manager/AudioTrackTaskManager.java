/*
 * Holds process-wide playback state in static fields: the list of active track entries, the
 * current player kind, a playlist id, a widget flag, a saved context, one partial wake lock and a
 * playback sequence. The query methods scan the track list for a playing or paused task, some only
 * for one player type. Pause, start and stop act on every entry and keep the wake lock in step,
 * creating it from the context given to setPlayerContext, so that context must be set before they
 * first run. Nothing here is synchronized.
 */
package com.calvolia.soundforest.common.manager;

import android.content.Context;
import android.os.PowerManager;

import com.calvolia.soundforest.common.util.Slog;
import com.calvolia.soundforest.model.AudioTrackData;

import java.util.ArrayList;

public class AudioTrackTaskManager {

    /**
     * Creates a fresh task on each call; it is not added to the track list here.
     */
    public static AudioTrackTask newAudioTrackTask() {
        AudioTrackTask task = new AudioTrackTask();
        return task;
    }


    /**
     * Player kind of the current session, one of the AudioTrackData PLAYER_ constants; stopAll
     * resets it to PLAYER_NONE.
     */
    private static int currentPlayer = AudioTrackData.PLAYER_NONE;

    public static void setCurrentPlayer(int player) {
        currentPlayer = player;
    }

    public static int getCurrentPlayer() {
        return currentPlayer;
    }

    private static int playlistBdId;

    public static void setPlaylistDbId(int playlistId){
        playlistBdId = playlistId;
    }

    public static int getPlaylsitDbId(){
        return playlistBdId;
    }

    private static boolean isWidgetPlayer = false;

    public static void setIsWidgetPlayer(boolean isWidget) {
        isWidgetPlayer = isWidget;
    }

    public static boolean getIsWidgetPlayer() {
        return isWidgetPlayer;
    }



    /**
     * True if any entry with a non-null task is playing and has the blending player type; entries
     * without a task are skipped. The therapy, widget and ring checks below work the same way,
     * each with its own type.
     */
    public static boolean isBlendingPlayerPlaying() {
        boolean isPlaying = false;
        if (trackList != null && trackList.size() > 0) {
            for (AudioTrackData data : trackList) {
                if (data.getAudioTrack() != null && data.getAudioTrack().isPlaying()) {
                    if (AudioTrackData.PLAYER_BLENDING == data.getPlayerType()) {
                        isPlaying = true;
                        break;
                    }
                }
            }
        }
        return isPlaying;
    }


    public static boolean isTherapyPlayerPlaying() {
        boolean isPlaying = false;
        if (trackList != null && trackList.size() > 0) {
            for (AudioTrackData data : trackList) {
                if (data.getAudioTrack() != null && data.getAudioTrack().isPlaying()) {
                    if (AudioTrackData.PLAYER_THERAPY == data.getPlayerType()) {
                        isPlaying = true;
                        break;
                    }
                }
            }
        }
        return isPlaying;
    }

    public static boolean isWidgetPlayerPlaying() {
        boolean isPlaying = false;
        if (trackList != null && trackList.size() > 0) {
            for (AudioTrackData data : trackList) {
                if (data.getAudioTrack() != null && data.getAudioTrack().isPlaying()) {
                    if (AudioTrackData.PLAYER_WIDGET == data.getPlayerType()) {
                        isPlaying = true;
                        break;
                    }
                }
            }
        }
        return isPlaying;
    }

    public static boolean isRingPlayerPlaying() {
        boolean isPlaying = false;
        if (trackList != null && trackList.size() > 0) {
            for (AudioTrackData data : trackList) {
                if (data.getAudioTrack() != null && data.getAudioTrack().isPlaying()) {
                    if (AudioTrackData.PLAYER_RING == data.getPlayerType()) {
                        isPlaying = true;
                        break;
                    }
                }
            }
        }
        return isPlaying;
    }

    /**
     * Pauses every entry, saves its current playing time as the entry's start position, then
     * releases the wake lock; a null or empty list does nothing.
     */
    public static void pauseAnyPlayer() {
        if (trackList != null && trackList.size() > 0) {
            for (AudioTrackData data : trackList) {
                data.getAudioTrack().pausePlay();
                data.setStartPosition(data.getAudioTrack().getCurrentPlayingTime());
            }
            wakeLockRelease(getPlayerContext());
        }
    }

    public static void startAnyPlayer() {
        if (trackList != null && trackList.size() > 0) {
            for (AudioTrackData data : trackList) {
                data.getAudioTrack().restartPlay();
            }
            wakeLockAcquire(getPlayerContext());
        }
    }

    public static void setPlayerContext(Context context) {
        playerContext = context;
    }

    private static Context playerContext;

    public static Context getPlayerContext() {
        return playerContext;
    }

    /**
     * Starts empty but becomes null after stopAll, so getAudioTrackList can return null until a
     * new list is set; every method here checks for null before using it.
     */
    private static ArrayList<AudioTrackData> trackList = new ArrayList<AudioTrackData>();

    /**
     * Keeps the caller's list itself, not a copy, so later changes made through either reference
     * are shared.
     */
    public static void setAudioTrackList(ArrayList<AudioTrackData> list){
        trackList = list;
    }

    public static ArrayList<AudioTrackData> getAudioTrackList(){
        return trackList;
    }

    public static boolean isPlaying(){
        boolean isPlaying = false;
        if(trackList != null && trackList.size() > 0){
            for(AudioTrackData data : trackList){
                if(data.getAudioTrack() != null && data.getAudioTrack().isPlaying()){
                    isPlaying = true;
                    break;
                }
            }
        }
        Slog.i("MGR", "isplaying : " + isPlaying);
        return isPlaying;
    }

    public static boolean isPause(){
        boolean isPause = false;
        if(trackList != null && trackList.size() > 0){
            for(AudioTrackData data : trackList){
                if(data.getAudioTrack() != null && data.getAudioTrack().isPause()){
                    isPause = true;
                    break;
                }
            }
        }
        Slog.i("MGR", "ispause : " + isPause);
        return isPause;
    }

    /**
     * For each entry with a task, resets its start position to 0, stops it and detaches it; then
     * empties and drops the list, resets the current player and releases the wake lock. With a
     * null or empty list nothing happens, not even the wake-lock release.
     */
    public static void stopAll(){
        if(trackList != null && trackList.size() > 0){
            for(AudioTrackData data : trackList){
                final AudioTrackTask audioTask = data.getAudioTrack();
                if(audioTask != null){
                    data.setStartPosition(0);
                    audioTask.stopPlay();
                    data.setAudioTrack(null);
                }
            }
            // Clearing before nulling also empties the list for anyone still holding it from
            // getAudioTrackList.
            trackList.clear();
            trackList = null;
            setCurrentPlayer(AudioTrackData.PLAYER_NONE);
            wakeLockRelease(getPlayerContext());
        }
    }

    private static boolean pauseCauseCall = false;
    public static void setPauseCauseCall(boolean isPause){
        pauseCauseCall = isPause;
    }

    public static boolean getPauseCauseCall(){
        return pauseCauseCall;
    }

    /**
     * One partial wake lock shared by acquire and release, created lazily from the context passed
     * to whichever of them runs first, so that context must not be null.
     */
    private static PowerManager.WakeLock wakeLock;

    public static void wakeLockAcquire(Context ctx){
        if(wakeLock == null){
            PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SoundForest");
        }
        // Wake locks are reference-counted by default, so the isHeld check keeps at most one
        // acquire outstanding and a single release frees it.
        if(!wakeLock.isHeld()){
            wakeLock.acquire();
        }
    }

    public static void wakeLockRelease(Context ctx){
        if(wakeLock == null){
            PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SoundForest");
        }

        if(wakeLock.isHeld()){
            wakeLock.release();
        }
    }


    /**
     * Stored and returned as is; the list is shared by reference with the caller, and the index is
     * never checked against its size.
     */
    private static ArrayList<Integer> sequenceList = new ArrayList<Integer>();
    private static int sequenceIndex;

    public static void setSequenceIndex(int index) {
        sequenceIndex = index;
    }

    public static int getSequenceIndex() {
        return sequenceIndex;
    }

    public static void setSequenceList(ArrayList<Integer> list) {
        sequenceList = list;
    }

    public static ArrayList<Integer> getSequenceList() {
        return sequenceList;
    }


}
