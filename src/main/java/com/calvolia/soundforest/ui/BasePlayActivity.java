/*
 * Base activity that drives audio playback for the ring, blending, therapy and widget players
 * through AudioTrackTaskManager, which holds the shared track list, the current player and the
 * pause state, and through which the wake lock is taken and released. The local trackList is a
 * working view that most methods reload from the manager before acting and write back afterwards,
 * while isStarted and isPause mirror the manager's state for this activity. conditionalPlayerPlay
 * is the entry point: from the current and requested player and a playlist id, it decides whether
 * to start, resume, pause, switch directly or ask first through a confirmation dialog. A volume
 * receiver is registered only in onCreate, and only if one was set before then.
 */
package com.calvolia.soundforest.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.calvolia.soundforest.common.manager.AudioTrackTask;
import com.calvolia.soundforest.common.manager.AudioTrackTaskManager;
import com.calvolia.soundforest.common.manager.ObbManager;
import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.common.util.Slog;
import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.model.AudioTrackData;
import com.calvolia.soundforest.model.BlendingItemData;
import com.calvolia.soundforest.ui.dialog.CommonDialog;

import java.util.ArrayList;

public class BasePlayActivity extends Activity {
	/**
	 * Computed from the runtime class, so each subclass logs under its own tag.
	 */
	private String TAG = Slog.getLogTag(getClass());
	private CommonDialog commonDialog;
	/**
	 * Milliseconds between stopping the old player and starting the new one after the user
	 * confirms a switch.
	 */
	private int START_DELAY = 500;
	
	/**
	 * Held only through the setter and getter; no playback method here reads it.
	 */
	private ArrayList<BlendingItemData> musicList = new ArrayList<BlendingItemData>();
	private ArrayList<AudioTrackData> trackList = new ArrayList<AudioTrackData>();
	
	private BroadcastReceiver volumeChangeReceiver;
	/**
	 * Used by pausePlay in place of the task's playing time while isSeeking is true.
	 */
	private float seekingPosition = 0;
	
	public boolean isPause = false;
	public boolean isStarted = false;
	public boolean isSeeking = false;
	public boolean enableNNF = true;
	/**
	 * When true, conditionalPlayerPlay ignores one request for the playlist already playing
	 * instead of pausing it, and clears the flag; startPlay also clears it.
	 */
	public boolean autoPlay = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Starts from the manager's list so this activity sees playback that was started before it
		// was created.
		trackList = AudioTrackTaskManager.getAudioTrackList();
		
		// Has an effect only if setVolumeChangeReceiver was called before this point, since
		// registration happens nowhere else.
		registerForVolumeChangedAction();
		
		initPlayerStatus();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		trackList = AudioTrackTaskManager.getAudioTrackList();
		// Only isPause is refreshed on resume; isStarted keeps the value set in onCreate or by the
		// last playback call.
		isPause = AudioTrackTaskManager.isPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		Slog.i("onDestroy");
		
		// Dismissed here so the dialog does not outlive the activity's window.
		if (commonDialog != null && commonDialog.isShowing()) {
			commonDialog.dismiss();
		}
		
		unRegisterForVolumeChangedAction();
	}
	
	/**
	 * Asks before replacing the running player; the message names previousPlayer, and a type not
	 * listed leaves it empty. The dialog object is created once and reused. On yes, stopPlay runs
	 * at once and the new player is set and started START_DELAY ms later. setCurrentPlayer must
	 * come after stopPlay because stopPlay resets the current player to PLAYER_NONE.
	 */
	private void showAlertPopup(int previousPlayer , final int currentPlayer) {
		String msg = "";
		if (AudioTrackData.PLAYER_RING == previousPlayer) {
			msg = String.format(getResources().getString(R.string.stop_player), getResources().getString(R.string.ring_player));
		} else if (AudioTrackData.PLAYER_THERAPY == previousPlayer || AudioTrackData.PLAYER_WIDGET == previousPlayer) {
			msg = String.format(getResources().getString(R.string.stop_player), getResources().getString(R.string.sound_therapy_player));
        } else if (AudioTrackData.PLAYER_BLENDING == previousPlayer) {
        	msg = String.format(getResources().getString(R.string.stop_player), getResources().getString(R.string.sound_blending_player));
        }
		
		if (commonDialog == null) {
			commonDialog = new CommonDialog(BasePlayActivity.this, CommonDialog.DIALOG_MODE_ALERT);
        }
        
        View.OnClickListener onRbuttonListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
                
                stopPlay();
                
                // Created inside the click callback, so it posts to the looper of the thread
                // handling the click.
                Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						AudioTrackTaskManager.setCurrentPlayer(currentPlayer);
			        	startPlay();
					}
					
				}, START_DELAY);
            }
        };
        
        View.OnClickListener onLbuttonListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        };
        commonDialog.setDialog(msg, R.string.yes, onRbuttonListener, R.string.no, onLbuttonListener);
        commonDialog.show();
        
	}
	
	private void registerForVolumeChangedAction() {
		Slog.i("registerForVolumeChangedAction");
		
		// With no receiver set beforehand, nothing is registered, and the later unregister skips
		// as well.
		if (volumeChangeReceiver != null) {
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
			registerReceiver(volumeChangeReceiver, iFilter);
		}
	}
	
	private void unRegisterForVolumeChangedAction() {
		Slog.i("unRegisterForVolumeChangedAction");
		
		if (volumeChangeReceiver != null) {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; the exception is ignored and the field cleared, so further calls do
			// nothing.
			try { unregisterReceiver(volumeChangeReceiver); }
	        catch (IllegalArgumentException ex) { }
			volumeChangeReceiver = null;
		}
	}
	
	/**
	 * Maps manager state to flags: playing gives started and not paused, paused gives started and
	 * paused, and anything else clears both.
	 */
	private void initPlayerStatus() {
		if (AudioTrackTaskManager.isPlaying()) {
			isStarted = true;
			isPause = false;
		} else if (AudioTrackTaskManager.isPause()) {
			isStarted = true;
			isPause = true;
		} else {
			isStarted = false;
			isPause = false;
		}
	}
	
	public void setVolumeChangeReceiver(BroadcastReceiver receiver) {
		volumeChangeReceiver = receiver;
	}
	
	/**
	 * Copies the list container, so later changes to the caller's list do not reach trackList,
	 * though the items themselves are shared. The manager sees the list only once startPlay stores
	 * it.
	 */
	public void setAudioTrackList(Context context, ArrayList<AudioTrackData> list) {
		AudioTrackTaskManager.setPlayerContext(context);
		trackList = new ArrayList<AudioTrackData>(list);
	}
	
	/**
	 * Example: with nothing playing and nextPlayer set to BLENDING, the player is set and a paused
	 * session resumes or a new one starts. dbId is compared with the playlist id of the first
	 * track, and it matters only when the requested player is already current.
	 */
	public void conditionalPlayerPlay(final int nextPlayer, long dbId) {
		int currentPlayer = AudioTrackTaskManager.getCurrentPlayer();
    	if (currentPlayer == AudioTrackData.PLAYER_NONE) {
    		AudioTrackTaskManager.setCurrentPlayer(nextPlayer);
    		if (isStarted && isPause) {
    			restartPlay();
    		} else {
    			startPlay();
    		}
    	} else if (currentPlayer != nextPlayer) {
    		// When today's therapy is playing, a switch to ring or blending asks first; any other
    		// player just becomes current and the therapy is paused.
    		if (isTodaysTherapyPlaying()) {	//Today's Therapy
    			if (nextPlayer == AudioTrackData.PLAYER_RING || nextPlayer == AudioTrackData.PLAYER_BLENDING) {	//So different player
    	    		showAlertPopup(currentPlayer, nextPlayer);
            	} else {	//just pause
            		AudioTrackTaskManager.setCurrentPlayer(nextPlayer);
    	        	pausePlay();
            	}
    		} else if (isTherapyPlayerPlaying() && AudioTrackData.PLAYER_WIDGET == nextPlayer) {
    			stopPlay();
    			AudioTrackTaskManager.setCurrentPlayer(nextPlayer);
    			startPlay();
    		} else if (isPlaying()) {
    			showAlertPopup(currentPlayer, nextPlayer);
    		} else {
        		stopPlay();
        		
        		AudioTrackTaskManager.setCurrentPlayer(nextPlayer);
        		startPlay();
        	}
        } else {
        	// Same player: the get(0) calls below rely on the manager's list holding at least one
        	// track.
        	trackList = AudioTrackTaskManager.getAudioTrackList();
        	if ( isPlaying() ) {	
	        	
	        	// The same playlist acts as a pause toggle unless autoPlay consumes this request;
	        	// a different playlist restarts from scratch.
	        	if (trackList.get(0).getPlaylistId() == dbId) {
	        		if (autoPlay) {
	        			autoPlay = false;
	        		} else {
	        			AudioTrackTaskManager.setCurrentPlayer(nextPlayer);
			        	pausePlay();
	        		}
				} else {
					stopPlay();
		        	
					AudioTrackTaskManager.setCurrentPlayer(nextPlayer);
		        	startPlay();
				}	        	
	        }
	        else if ( isPause() ) {
	        	
	        	// Resumes only the same playlist, and not when autoPlay is set; otherwise it
	        	// starts fresh.
	        	if (trackList.get(0).getPlaylistId() == dbId && !autoPlay) {
	        		AudioTrackTaskManager.setCurrentPlayer(nextPlayer);
		        	restartPlay();
				} else {
					stopPlay();
		        	
					AudioTrackTaskManager.setCurrentPlayer(nextPlayer);
		        	startPlay();
				}   
	        } else {
	        	stopPlay();
	        	
	        	AudioTrackTaskManager.setCurrentPlayer(nextPlayer);
	    		startPlay();
	        }
        }
        
    }
	
	/**
	 * Returns without touching any state when CommonUtils.isObbMounted reports false. Existing
	 * tasks are stopped first so that no track ends up with two tasks.
	 */
	public void startPlay() {
		// check obb
		if (!CommonUtils.isObbMounted(this, true)) {
			return;
		}
		
		Slog.i(TAG, "startPlay()");
		if ( trackList != null ) {
			
			// clean 
			for (int i = 0 ; i < trackList.size() ; i++) {
				AudioTrackTask audioTask = trackList.get(i).getAudioTrack();
				if (audioTask != null) {
					audioTask.stopPlay();
				}
				trackList.get(i).setAudioTrack(null);
			}
			
			// Only ring, blending, therapy and widget tracks get a task. A ring track starts from
			// its media path directly and ends the loop, so tracks after it are not started; the
			// other types resolve their path through ObbManager and use enableNNF.
			for (int i = 0 ; i < trackList.size() ; i++) {
				AudioTrackTask audioTask = new AudioTrackTask();
				
				int playerType = trackList.get(i).getPlayerType();
				if (AudioTrackData.PLAYER_RING == playerType) {
					audioTask.startPlay(this, trackList.get(i).getMediaPath(), trackList.get(i).getMineType(),
							trackList.get(i).getStartPosition(), trackList.get(i).getDuratioin(), trackList.get(i).getSize());
					trackList.get(i).setAudioTrack(audioTask);
					break;
				} else if (AudioTrackData.PLAYER_BLENDING == playerType || 
						AudioTrackData.PLAYER_THERAPY == playerType || 
						AudioTrackData.PLAYER_WIDGET == playerType) {
					
					String filePath = ObbManager.getFilePath(this, trackList.get(i).getMediaPath());
					audioTask.startPlay(this, filePath, trackList.get(i).getStartPosition(), trackList.get(i).getVolume(), enableNNF);
					
					//compare playlistDbId with today_blending_db_id
					if (0 == i && AudioTrackData.PLAYER_THERAPY == playerType && 
							Spreference.getInt(this, Spreference.PREF_TODAY_BLENDING_DB_ID) != trackList.get(i).getPlaylistId()) {
						// Play-next is set for a first therapy track whose playlist is not today's
						// blending, or for the longest track of a blending playlist whose id is
						// not -1; every other task gets false.
						audioTask.setNeedPlayNext(true);
					} else if (AudioTrackData.PLAYER_BLENDING == playerType && -1 != trackList.get(i).getPlaylistId() && 
							isTheLongistSong(i)) {//if the audio task is the longgist one, then need to set play next
						audioTask.setNeedPlayNext(true);
					} else {
						audioTask.setNeedPlayNext(false);
					}
					trackList.get(i).setAudioTrack(audioTask);
				}
			}
			// Flags and autoPlay are reset only after the tasks exist; then the list goes back to
			// the manager and the wake lock is taken.
			isStarted = true;
			isPause = false;
			autoPlay = false;
			
			CommonUtils.setProfileUseStartTime(this);
			AudioTrackTaskManager.setAudioTrackList(trackList);
			
			AudioTrackTaskManager.wakeLockAcquire(this);
		}
	}

	/**
	 * Finds the first index holding the strictly largest duration, so ties go to the earlier
	 * track. Durations 30, 90, 90 give position 1, so index 2 returns false. An empty list leaves
	 * the position at 0.
	 */
	private boolean isTheLongistSong(int index) {
		int pos = 0;
		boolean needPlayNext = false;
		long longistSongDuration = 0;
		
		for (int i = 0 ; i < trackList.size(); i++) {
			if (longistSongDuration < trackList.get(i).getDuratioin()) {
				longistSongDuration = trackList.get(i).getDuratioin();
				pos = i;
			}
		}
		
		if (pos == index) {
			needPlayNext = true;
		}
		
		return needPlayNext;
	}
	
	public void restartPlay() {
		Slog.i("Activity", "restartPlay()");
		// The returned list is discarded, and resuming works on the local trackList.
		AudioTrackTaskManager.getAudioTrackList();
		
		if ( trackList != null ) {
			for (int i = 0 ; i < trackList.size() ; i++) {
				
				if (trackList.get(i).getAudioTrack() != null) {
					trackList.get(i).getAudioTrack().restartPlay();
				} else {
					// startPlay rebuilds tasks for the whole list and can run once for each track
					// missing a task.
					startPlay();
				}
			}
			isPause = false;
			isStarted = true;
			
			CommonUtils.setProfileUseStartTime(this);
			AudioTrackTaskManager.setAudioTrackList(trackList);
			AudioTrackTaskManager.wakeLockAcquire(this);
		}
	}
	
	public void pausePlay() {
		Slog.i(TAG, "pausePlay()");
		
		// Reloads from the manager so the live tasks are paused even if the local list is stale.
		trackList = AudioTrackTaskManager.getAudioTrackList();
		if ( trackList != null ) {
			isStarted = true;
			isPause = true;
			for (int i = 0 ; i < trackList.size() ; i++) {
				AudioTrackTask audioTask = trackList.get(i).getAudioTrack();
				
				if (audioTask != null) {
					float time = 0;
					
					// The saved start position lets a later start resume from where playback
					// stopped: the seek target while seeking, otherwise the task's current time.
					if (isSeeking) {
						trackList.get(i).setStartPosition(seekingPosition);
					} else {
						time = audioTask.getCurrentPlayingTime();
						trackList.get(i).setStartPosition(time);
					}
					
					audioTask.pausePlay();
					trackList.get(i).setAudioTrack(audioTask);
				}
			}
			
			// Reads the first track, so the list must be non-empty. Usage time is saved in the
			// ring/widget form or the blending/therapy form, and the latter passes enableNNF.
			int playerType = trackList.get(0).getPlayerType();
			if (AudioTrackData.PLAYER_RING == playerType || AudioTrackData.PLAYER_WIDGET == playerType) {
				CommonUtils.saveProfileUseTime(this, true);
			} else if (AudioTrackData.PLAYER_BLENDING == playerType || AudioTrackData.PLAYER_THERAPY == playerType) {
				CommonUtils.saveProfileUseTime(this, false, enableNNF);
			}
			
			AudioTrackTaskManager.setAudioTrackList(trackList);
			
			AudioTrackTaskManager.wakeLockRelease(this);
		} 
	}
	
	public void stopPlay() {
		Slog.i(TAG, "stopPlay()");
		
		trackList = AudioTrackTaskManager.getAudioTrackList();
		if ( trackList != null ) {
			// clean 
			for (int i = 0 ; i < trackList.size() ; i++) {
				AudioTrackTask audioTask = trackList.get(i).getAudioTrack();
				if (audioTask != null) {
					audioTask.stopPlay();
				}
				// Positions are reset to 0, so the next start begins from the beginning.
				trackList.get(i).setStartPosition(0);
				trackList.get(i).setAudioTrack(null);
			}
			// Cleared in place before the manager's list is set to null and the current player to
			// PLAYER_NONE; the flags reset only when a list existed.
			trackList.clear();
			
			AudioTrackTaskManager.setAudioTrackList(null);
			AudioTrackTaskManager.setCurrentPlayer(AudioTrackData.PLAYER_NONE);
			
			AudioTrackTaskManager.wakeLockRelease(this);
			isPause = false;
			isStarted = false;
		}
	}
	
	public void setBlendingVolume(int typePosition, int vol) {
		// Changes nothing when the index is past the end or the track has no task.
		if ( trackList != null && trackList.size() > typePosition ) {
			AudioTrackTask audioTask = trackList.get(typePosition).getAudioTrack();
			if (audioTask != null) {
				audioTask.setVolume(vol);
				trackList.get(typePosition).setVolume(vol);
				
				AudioTrackTaskManager.setAudioTrackList(trackList);
			}
		}
	}
	
	public void updateProgress(int type , int value) {
		
	}
	
	/**
	 * Applies filtering to existing tasks only; the enableNNF field is untouched, so the next
	 * startPlay still uses the field's value.
	 */
	public void enableNNF(boolean bEnable) {
		if (trackList != null) {
			for (AudioTrackData item:trackList) {
				AudioTrackTask audioTask = item.getAudioTrack();
				if (audioTask != null) {
					audioTask.enableFiltering(bEnable);
					item.setAudioTrack(audioTask);
				}
			}
        }
	}
	
	/**
	 * Copies the elements, so later changes to the caller's list do not show here.
	 */
	public void setMusicList(ArrayList<BlendingItemData> list) {
		musicList.clear();
		for (int i = 0 ; i < list.size() ; i++) {
			musicList.add(list.get(i));
		}
	}
	
	public ArrayList<BlendingItemData> getMusicList() {
		return musicList;
	}
	
	public void clearMusicList() {
		musicList.clear();
	}
	
	public boolean isPlaying() {
		return AudioTrackTaskManager.isPlaying();
	}
	
	public boolean isPause() {
		return AudioTrackTaskManager.isPause();
	}
	
	public boolean isRingPlayerPlaying() {
		boolean bPlaying = false;
		trackList = AudioTrackTaskManager.getAudioTrackList();
		if (trackList != null && trackList.size() > 0) {
			for (AudioTrackData item:trackList) {
				AudioTrackTask audioTask = item.getAudioTrack();
				if (audioTask != null && audioTask.isPlaying()) {
					if (AudioTrackData.PLAYER_RING == item.getPlayerType()) {
						bPlaying = true;
						break;
					}
				}
			}			
		}
		
		return bPlaying;
	}
	
	/**
	 * Unlike the other checks, this reads the local list and isPause without reloading from the
	 * manager.
	 */
	public boolean isRingPlayerPause() {
		boolean bPause = false;
		if (trackList != null && trackList.size() > 0) {
			if (AudioTrackData.PLAYER_RING == trackList.get(0).getPlayerType() && isPause) {
				bPause = true;
			}
		}
		
		return bPause;
	}
	
	public boolean isBlendingPlayerPlaying() {
		boolean bPlaying = false;
		trackList = AudioTrackTaskManager.getAudioTrackList();
		if (trackList != null && trackList.size() > 0) {
			for (AudioTrackData item:trackList) {
				AudioTrackTask audioTask = item.getAudioTrack();
				if (audioTask != null && audioTask.isPlaying()) {
					if (AudioTrackData.PLAYER_BLENDING == item.getPlayerType()) {
						bPlaying = true;
						break;
					}
				}
			}			
		}
		
		return bPlaying;
	}
	
	public boolean isTherapyPlayerPlaying() {
		boolean bPlaying = false;
		trackList = AudioTrackTaskManager.getAudioTrackList();
		if (trackList != null && trackList.size() > 0) {
			// Takes a shortcut from the flags and the manager's current player; otherwise any
			// running therapy task counts.
			if (isStarted && !isPause && AudioTrackData.PLAYER_THERAPY == AudioTrackTaskManager.getCurrentPlayer()) {
				bPlaying = true;
			} else {
				for (AudioTrackData item:trackList) {
					AudioTrackTask audioTask = item.getAudioTrack();
					if (audioTask != null && audioTask.isPlaying()) {
						if (AudioTrackData.PLAYER_THERAPY == item.getPlayerType()) {
							bPlaying = true;
							break;
						}
					}
				}
			}
		}
		
		return bPlaying;
	}
	
	public boolean isWidgetPlaying() {
		boolean bPlaying = false;
		trackList = AudioTrackTaskManager.getAudioTrackList();
		if (trackList != null && trackList.size() > 0) {
			// While started and not paused, a widget first track counts, and so does a therapy
			// first track whose manager playlist id equals today's blending id. Otherwise a
			// running widget task is needed.
			if (isStarted && !isPause) {
				if (AudioTrackData.PLAYER_WIDGET == trackList.get(0).getPlayerType()) {
					bPlaying = true;
				} else if (AudioTrackData.PLAYER_THERAPY == trackList.get(0).getPlayerType()) {
					if (AudioTrackTaskManager.getPlaylsitDbId() == Spreference.getInt(this, Spreference.PREF_TODAY_BLENDING_DB_ID)) {
						bPlaying = true;
					}
				}
			} else {
				for (AudioTrackData item:trackList) {
					AudioTrackTask audioTask = item.getAudioTrack();
					if (audioTask != null && audioTask.isPlaying()) {
						if (AudioTrackData.PLAYER_WIDGET == item.getPlayerType()) {
							bPlaying = true;
							break;
						}
					}
				}
			}
		}
		
		return bPlaying;
	}
	
	public boolean isTodaysTherapyPlaying() {
		boolean bPlaying = false;
		trackList = AudioTrackTaskManager.getAudioTrackList();
		if (trackList != null && trackList.size() > 0) {
			AudioTrackData playerData = trackList.get(0);
			// True only while the manager reports playing and the first track is a therapy or
			// widget track of today's blending playlist.
			if (isPlaying()) {
				int playerType = playerData.getPlayerType();
				if (AudioTrackData.PLAYER_THERAPY == playerType || AudioTrackData.PLAYER_WIDGET == playerType) {
					if (Spreference.getInt(this, Spreference.PREF_TODAY_BLENDING_DB_ID) == playerData.getPlaylistId()) {
						bPlaying = true;
					}
				}
			}
		}
		
		return bPlaying;
	}
	
	public void setSeekingPosition(float position) {
		this.seekingPosition = position;
	}
	
	public void stopPlayerFromTimerService() {
		trackList = AudioTrackTaskManager.getAudioTrackList();
		// Pauses only running playback, so a paused or stopped player is left as it is; pausePlay
		// reloads the list itself.
		if (isPlaying()) {
			pausePlay();
		}
	}
}
