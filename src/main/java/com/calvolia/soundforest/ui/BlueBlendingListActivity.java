/*
 * Shows one saved blend of up to three sounds as a list and drives its playback through the
 * inherited player controls. onCreate calls initData, whose makeTrackData turns the blend's file
 * names into list entries (blueBlendingList) and player tracks (playerTrackData). When no blend
 * arrives in the intent but a therapy player is already running, the blend and its slot volumes
 * are rebuilt from AudioTrackTaskManager's current track list instead. Each play-state override
 * refreshes the play button afterwards. asynkTaskOnPostExecute moves to the next stored blend via
 * playNextTherapy, rebuilding both lists and starting playback again.
 */
package com.calvolia.soundforest.ui;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.calvolia.soundforest.common.manager.AudioTrackTaskManager;
import com.calvolia.soundforest.common.manager.DatabaseManager;
import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.model.AudioTrackData;
import com.calvolia.soundforest.model.BlendingItemData;
import com.calvolia.soundforest.model.MyBlendingItemData;
import com.calvolia.soundforest.ui.fragment.BlendingListFragment;
import com.calvolia.soundforest.ui.fragment.TitleFragment;

import java.util.ArrayList;

public class BlueBlendingListActivity extends BasePlayActivity {
    /**
     * Database id of the shown blend. It starts at -1, the intent default when no id is passed,
     * and is replaced by the running player's id in makeTrackData or by the next sequence id in
     * playNextTherapy.
     */
    private int playlistDbId = -1;
    private MyBlendingItemData blueBlending;
    /**
     * Entries shown by BlendingListFragment, at most one per non-empty slot. The same list object
     * is handed to the fragment, and updateListFragment pushes it again after a rebuild.
     */
    private ArrayList<BlendingItemData> blueBlendingList = new ArrayList<BlendingItemData>();
    
    /**
     * Tracks handed to the player. makeTrackData may swap this for the list object held by
     * AudioTrackTaskManager.
     */
    private ArrayList<AudioTrackData> playerTrackData = new ArrayList<AudioTrackData>();
    /**
     * Mirrors PREF_ST_SEQUENCE_PLAY; the title bar's right button toggles it.
     */
    private boolean sequencePlay;
    private VolumeChangedReceiver volumeChangeReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		volumeChangeReceiver = new VolumeChangedReceiver(); 
		setVolumeChangeReceiver(volumeChangeReceiver);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_blue_blending_list);
		View playerView = findViewById(R.id.body_view);
		CommonUtils.setBlurBackground(this, playerView);
		
		// Must run before the auto-play check, which needs blueBlendingList filled.
		initData();
		autoPlay = getIntent().getBooleanExtra(Sconfig.BUNDLE_autoPlay, false);
		if (autoPlay && blueBlendingList.size() > 0) {
			// enableNNF is true only for this automatic start and is reset straight after, so the
			// filter button drawn later in onCreate shows unselected.
			enableNNF = true;
			conditionalPlayerPlay(AudioTrackData.PLAYER_THERAPY, playlistDbId);
		}
		enableNNF = false;
		updateTitleFragment();
		attatchListFragment();
        updateButtonStatus();
        initMaterVolumeView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onBackPressed() {
		// While the therapy or widget player is playing, the caller gets
		// ACTIVITY_RESULT_NEED_FINISH_ACTIVITY instead of the default back result.
		if (AudioTrackTaskManager.isTherapyPlayerPlaying() || AudioTrackTaskManager.isWidgetPlayerPlaying()) {
			setResult(Sconfig.ACTIVITY_RESULT_NEED_FINISH_ACTIVITY);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	protected void onResume() {
		super.onResume();
        updateButtonStatus();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void startPlay() {
		// The track list goes to the player only on a first start; resuming keeps the list already
		// loaded.
		if (!isStarted) {
			setAudioTrackList(this, playerTrackData);
		}
		// Storing the id in the manager lets makeTrackData recover it with getPlaylsitDbId when
		// the screen is reopened without a blend.
		AudioTrackTaskManager.setPlaylistDbId(playlistDbId);
		super.startPlay();
		updateButtonStatus();
	}
	
	@Override
	public void stopPlay() {
		super.stopPlay();
		updateButtonStatus();
	}
	
	@Override
	public void pausePlay() {
		super.pausePlay();
		updateButtonStatus();
	}
	
	@Override
	public void restartPlay() {
		AudioTrackTaskManager.setPlaylistDbId(playlistDbId);
		super.restartPlay();
		updateButtonStatus();
	}
	
	public void stopPlayerFromTimerService() {
		super.stopPlayerFromTimerService();
		updateButtonStatus();
	}
	
	private void initData() {
		playlistDbId = getIntent().getIntExtra(Sconfig.BUNDLE_dbId, -1);
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
            // blueBlending stays null when no bundle is passed, which is what lets makeTrackData
            // fall back to the running player.
            blueBlending = (MyBlendingItemData) bundle.getParcelable(Sconfig.BUNDLE_data);
		}
		makeTrackData();
	}
	
	private void makeTrackData() {
		if (playerTrackData != null) {
			// Cleared so that a rebuild from playNextTherapy does not append to the previous
			// blend's tracks.
			playerTrackData.clear();
		}
		
		boolean startFromBlueBlending = true;
		DatabaseManager dbMgr = new DatabaseManager(this);
        dbMgr.open();
        
        // Fallback path: with no blend given and a therapy player running, the screen mirrors what
        // is already playing.
        if (blueBlending == null && (isTherapyPlayerPlaying() || isTodaysTherapyPlaying())) {
        	startFromBlueBlending = false;

			playlistDbId = AudioTrackTaskManager.getPlaylsitDbId();
			playerTrackData = AudioTrackTaskManager.getAudioTrackList();
			setAudioTrackList(this, playerTrackData);
			
			blueBlending = dbMgr.getBlueBlendingItemById(playlistDbId);
			// Volumes are copied back by position, so track 0 sets volume01, track 1 sets volume02
			// and track 2 sets volume03. With two tracks, volume03 keeps its stored value.
			int index = 0;
			if (playerTrackData.size() > 0) {
				blueBlending.setVolume01(playerTrackData.get(index++).getVolume());
				if (playerTrackData.size() > 1) {
					blueBlending.setVolume02(playerTrackData.get(index++).getVolume());
					if (playerTrackData.size() > 2) {
						blueBlending.setVolume03(playerTrackData.get(index++).getVolume());
					}
				}
			}
		}
        
        if (blueBlending != null) {
        	if (blueBlendingList.size() > 0) {
        		blueBlendingList.clear();
        	}
        	// Empty slots are skipped, so a blend with only item01 and item03 set yields two
        	// entries in slot order, each carrying its slot's volume as the preferred volume.
        	if (!TextUtils.isEmpty(blueBlending.getItem01())) {
				BlendingItemData item = dbMgr.getBlendingItemByFileName(blueBlending.getItem01());
				item.setPrefVolume(blueBlending.getVolume01());
				blueBlendingList.add(item);
			}
			if (!TextUtils.isEmpty(blueBlending.getItem02())) {
				BlendingItemData item = dbMgr.getBlendingItemByFileName(blueBlending.getItem02());
				item.setPrefVolume(blueBlending.getVolume02());
				blueBlendingList.add(item);
			}
			if (!TextUtils.isEmpty(blueBlending.getItem03())) {
				BlendingItemData item = dbMgr.getBlendingItemByFileName(blueBlending.getItem03());
				item.setPrefVolume(blueBlending.getVolume03());
				blueBlendingList.add(item);
			}
		}
		dbMgr.close();
		
		// On the fallback path the tracks already came from the player, so no new AudioTrackData
		// is built here.
		if (startFromBlueBlending && blueBlendingList.size() > 0) {
			for (BlendingItemData item : blueBlendingList) {
				AudioTrackData data = new AudioTrackData();
				// The genre type is chosen by the first character of the genre name
				data.setData(null, item.getFileName(), AudioTrackData.MINE_MP3, 0, item.getPrefVolume(), AudioTrackData.PLAYER_THERAPY, playlistDbId, item.getGenre().startsWith("\ud790") ? AudioTrackData.GENRE_HEALING : item.getGenre().startsWith("\ub178") ? AudioTrackData.GENRE_NOISE : AudioTrackData.GENRE_OTHER);
				playerTrackData.add(data);
			}
		}
	}
	
	private void updateTitleFragment() {
		if (blueBlending != null) {
		    TitleFragment titleFragmant = (TitleFragment) getFragmentManager().findFragmentById(R.id.title_view);
		    titleFragmant.setTitle(blueBlending.getName());
		    // The sequence button is shown only when this blend is not the one stored as today's
		    // blend.
		    if (Spreference.getInt(this, Spreference.PREF_TODAY_BLENDING_DB_ID) != playlistDbId) {
	            sequencePlay = Spreference.getBoolean(this, Spreference.PREF_ST_SEQUENCE_PLAY);
	            titleFragmant.setRightActionButton(R.drawable.btn_action_sequence);
	            titleFragmant.setRightActtionButtonSelected(sequencePlay);
		    }
		}
    }

    private void updateSequencyPlayButton(boolean selected) {
        TitleFragment titleFragmant = (TitleFragment) getFragmentManager().findFragmentById(R.id.title_view);
        titleFragmant.setRightActtionButtonSelected(selected);
    }
	
	private void attatchListFragment() {
		Bundle bundle = new Bundle();
        // The fragment receives the list as its arguments; later changes reach it through
        // updateListFragment.
        bundle.putParcelableArrayList(Sconfig.BUNDLE_data, blueBlendingList);
        Fragment fragment = new BlendingListFragment();
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction().add(R.id.list_view, fragment, Sconfig.TAG_COMMON_MUSIC_LIST).commit();
	}
	
	private void updateListFragment() {
		BlendingListFragment fragment = (BlendingListFragment)getFragmentManager().findFragmentByTag(Sconfig.TAG_COMMON_MUSIC_LIST);
		if (fragment != null) {
			fragment.updateList(blueBlendingList);
		}
	}

    private void updateButtonStatus() {
        findViewById(R.id.blending_buttons).setVisibility(View.VISIBLE);
        // The pause icon shows only when a therapy or today's-therapy player is playing and has
        // started without pausing; every other state shows the play icon.
        if (isTherapyPlayerPlaying() || isTodaysTherapyPlaying()) {
            if (isStarted && !isPause) {
                ((ImageButton)findViewById(R.id.blending_play)).setImageResource(R.drawable.btn_blending_pause);
            } else {
                ((ImageButton)findViewById(R.id.blending_play)).setImageResource(R.drawable.btn_blending_play);
            }
        } else {
            ((ImageButton)findViewById(R.id.blending_play)).setImageResource(R.drawable.btn_blending_play);
        }
        
        // The timer and filter buttons show selection by state only; they are not toggles here.
        boolean timer = CommonUtils.isTimerStarted(this);
        ((ImageButton)findViewById(R.id.blending_timer)).setSelected(timer);
        ((ImageButton)findViewById(R.id.blending_filter)).setSelected(enableNNF);
    }
    
    private void initMaterVolumeView() {
    	int volume = CommonUtils.getVolume(this);
    	// A zero volume gets icon_03; a nonzero start keeps the layout's own icon until the
    	// listener or receiver sets icon_02.
    	if (volume == 0) {
            ((ImageView)findViewById(R.id.master_vol_icon)).setBackgroundResource(R.drawable.icon_03);
        }
        SeekBar masterVolSeekbar = (SeekBar)findViewById(R.id.master_vol_bar);
        masterVolSeekbar.setMax(CommonUtils.getMaxVolume(this));
        masterVolSeekbar.setProgress(volume);
        masterVolSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            	// The system volume is applied only when the drag ends, not on every progress
            	// step.
            	CommonUtils.setVolume(BlueBlendingListActivity.this, seekBar.getProgress());
                if (seekBar.getProgress() == 0) {
                    ((ImageView)findViewById(R.id.master_vol_icon)).setBackgroundResource(R.drawable.icon_03);
                } else {
                    ((ImageView)findViewById(R.id.master_vol_icon)).setBackgroundResource(R.drawable.icon_02);
                }
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
        });
    }
	
	public void onClickMethod(View v) {
		switch(v.getId()) {
		case R.id.action_back:
			if (AudioTrackTaskManager.isTherapyPlayerPlaying() || AudioTrackTaskManager.isWidgetPlayerPlaying()) {
				// The result flag is set only while a player is playing, but the activity finishes
				// in both cases.
				setResult(Sconfig.ACTIVITY_RESULT_NEED_FINISH_ACTIVITY);
            }
			finish();
			break;
		case R.id.action_r_button:
			sequencePlay = !sequencePlay;
			// Persisted so the next visit reads the same state in updateTitleFragment.
			Spreference.setBoolean(this, Spreference.PREF_ST_SEQUENCE_PLAY, sequencePlay);
			updateSequencyPlayButton(sequencePlay);
			break;
		case R.id.blending_play:
			conditionalPlayerPlay(AudioTrackData.PLAYER_THERAPY, playlistDbId);
			break;
		case R.id.blending_timer:
			Intent intent = new Intent(this, SettingTimerActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.blending_filter:
			// Only a toast is shown; enableNNF is not changed.
			showToast(R.string.free_info_nnf_on);
			break;
		}
	}
	
	private void showToast(int resID) {
		Toast.makeText(this, resID, Toast.LENGTH_SHORT).show();
	}

	public void asynkTaskOnPostExecute() {
		playNextTherapy();
	}

	private void playNextTherapy() {
		int currentIndex = AudioTrackTaskManager.getSequenceIndex();
		ArrayList<Integer> dbIds = AudioTrackTaskManager.getSequenceList();
		// The sequence list is built once from all stored blends, except today's blend, and kept
		// in AudioTrackTaskManager for later calls.
		if (dbIds == null) {
			int todayId = Spreference.getInt(this, Spreference.PREF_TODAY_BLENDING_DB_ID);
			// While today's blend is playing, no list is built, leaving dbIds null.
			if (todayId != playlistDbId) {
				dbIds = new ArrayList<Integer>();
				DatabaseManager dbMgr = new DatabaseManager(this);
				dbMgr.open();
				ArrayList<MyBlendingItemData> blendingList = dbMgr.getBlueBlendingItems();
				dbMgr.close();
				for (int listIndex = 0; listIndex < blendingList.size(); listIndex++) {
					int dbId = blendingList.get(listIndex).getId();
					if (todayId != dbId) {
						dbIds.add(dbId);
					}
				}
				AudioTrackTaskManager.setSequenceList(dbIds);
			}
		}
		// Today's blend is left out of the sequence, so it has nothing to move on to.
		if (dbIds == null) {
			return;
		}
		
		// The index wraps, so with three ids and current index 2 the next index is 3, which
		// becomes 0.
		currentIndex++;
		if (currentIndex == dbIds.size()) {
			currentIndex = 0;
		}
		AudioTrackTaskManager.setSequenceIndex(currentIndex);
		playlistDbId = dbIds.get(currentIndex);
		
		DatabaseManager dbMgr = new DatabaseManager(this);
		dbMgr.open();
		// blueBlending is set before makeTrackData, so the rebuild uses this blend rather than the
		// running player's tracks. If no row is found, nothing is stopped or replayed.
		blueBlending = dbMgr.getBlueBlendingItemById(playlistDbId);
		dbMgr.close();
		if (blueBlending != null) {
			// Playback stops before the track lists are rebuilt and replayed for the new id.
			stopPlay();
			makeTrackData();
			TitleFragment titleFragmant = (TitleFragment) getFragmentManager().findFragmentById(R.id.title_view);
		    if (titleFragmant != null) {
		        titleFragmant.setTitle(blueBlending.getName());
		    }
		    updateListFragment();
			conditionalPlayerPlay(AudioTrackData.PLAYER_THERAPY, playlistDbId);
		}
	}
	
	public void updateUI() {
		updateButtonStatus();
	}
	
	/**
	 * Keeps the master volume icon and seek bar in step with volume changes made outside this
	 * screen, for example with hardware keys.
	 */
	private class VolumeChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
            	int volume = CommonUtils.getVolume(context);
                if (volume == 0) {
                    ((ImageView)findViewById(R.id.master_vol_icon)).setBackgroundResource(R.drawable.icon_03);
                } else {
                    ((ImageView)findViewById(R.id.master_vol_icon)).setBackgroundResource(R.drawable.icon_02);
                }
                SeekBar masterVolSeekbar = (SeekBar)findViewById(R.id.master_vol_bar);
                masterVolSeekbar.setProgress(volume);
            }
        }
    }
}
