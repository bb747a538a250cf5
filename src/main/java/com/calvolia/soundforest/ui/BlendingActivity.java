/*
 * Shows and plays a blend of up to three sounds, each with its own volume, and lets the user save,
 * rename and cycle through saved blends. On creation, initData takes a saved-blend id and an
 * optional item list from the launching Intent, and makePlayList turns them into two index-aligned
 * lists: blendingList for the on-screen list fragment and playerTrackList for the player. When
 * nothing was supplied but the blending player is already running, those lists are rebuilt from
 * AudioTrackTaskManager instead. The playback overrides wrap the base-class calls and then refresh
 * the buttons. Saving writes file names and live player volumes to the database, while sequence
 * play keeps every saved blend id and the current index in AudioTrackTaskManager so
 * playNextTherapy can step to the next blend.
 */
package com.calvolia.soundforest.ui;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.calvolia.soundforest.common.manager.AudioTrackTaskManager;
import com.calvolia.soundforest.common.manager.DatabaseManager;
import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.common.util.Slog;
import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.model.AudioTrackData;
import com.calvolia.soundforest.model.BlendingItemData;
import com.calvolia.soundforest.model.MyBlendingItemData;
import com.calvolia.soundforest.ui.dialog.CommonDialog;
import com.calvolia.soundforest.ui.fragment.BlendingListFragment;
import com.calvolia.soundforest.ui.fragment.BottomButtonFragment;
import com.calvolia.soundforest.ui.fragment.TitleFragment;

import java.util.ArrayList;

public class BlendingActivity extends BasePlayActivity {

	public static final int MODE_BLENDING_PLAY = 1;
	/**
	 * Passed as the screen type when the edit button opens BlendingListActivity.
	 */
	public static final int MODE_BLENDING_EDIT = 2;

	/**
	 * Items shown in the list fragment; kept in the same order as playerTrackList, because
	 * saveBlendingList pairs the two lists by index.
	 */
	private ArrayList<BlendingItemData> blendingList = new ArrayList<BlendingItemData>();
	private ArrayList<AudioTrackData> playerTrackList = new ArrayList<AudioTrackData>();
	/**
	 * -1 means the blend is not saved; makePlayList and setSequencePlayList only read saved blends
	 * from the database when this holds a real id.
	 */
	private int myBlendingId = -1;
	/**
	 * An empty title makes updateTitleFragment use the default string and hide the sequence-play
	 * button.
	 */
	private String myBlendingTitle = "";
	private CommonDialog textEditDialog;
	private CommonDialog commonDialog;

	/**
	 * Mirrors the PREF_ST_SEQUENCE_PLAY preference; it is loaded in updateTitleFragment and
	 * toggled by the title's right action button.
	 */
	private boolean sequencePlay;
	private VolumeChangedReceiver volumeChangeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The receiver is handed over before super.onCreate runs, so it is already set during the
		// base class's own creation.
		volumeChangeReceiver = new VolumeChangedReceiver();
		setVolumeChangeReceiver(volumeChangeReceiver);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blending);
		View playerView = findViewById(R.id.body_view);

		CommonUtils.setBackground(this, playerView);
		BottomButtonFragment buttonFragment = (BottomButtonFragment) getFragmentManager().findFragmentById(R.id.button_view);
		buttonFragment.setButtons(R.string.play_item,R.string.set_stop_time,R.drawable.btn_blending_playnow,R.drawable.btn_blending_timer);
		autoPlay = getIntent().getBooleanExtra(Sconfig.BUNDLE_autoPlay, false);
		initData();

		// Auto-play only starts when there is something to play. Any running blend is stopped
		// first, and enableNNF is true only for this play call before being reset below.
		if (autoPlay && (blendingList.size() > 0)) {
			if (isBlendingPlayerPlaying())
				stopPlay();
			enableNNF = true;
			conditionalPlayerPlay(AudioTrackData.PLAYER_BLENDING,myBlendingId);
		}
		enableNNF = false;
		updateTitleFragment();
		updateButtonStatus();
		updateBottomButton();
		initMaterVolumeView();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Slog.i("BLENDING", "onResume :isStarted= " + isStarted);
		updateButtonStatus();
		updateBottomButton();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (textEditDialog != null && textEditDialog.isShowing())
			textEditDialog.dismiss();
		if (commonDialog != null && commonDialog.isShowing())
			commonDialog.dismiss();
	}

	@Override
	public void onBackPressed() {
		// While a blend is playing, leaving sets ACTIVITY_RESULT_NEED_FINISH_ACTIVITY for the
		// caller before finishing; otherwise back behaves normally.
		if (AudioTrackTaskManager.isBlendingPlayerPlaying()) {
			setResult(Sconfig.ACTIVITY_RESULT_NEED_FINISH_ACTIVITY);
			finish();
		} else
			super.onBackPressed();
	}

	@Override
	public void startPlay() {
		// The track list and sequence list are pushed to the player only on a fresh start; a
		// resumed playback keeps what the player already holds.
		if (!isStarted) {
			setAudioTrackList(this, playerTrackList);
			setSequencePlayList();
		}
		// The playlist id is set on every start, including -1 for an unsaved blend.
		AudioTrackTaskManager.setPlaylistDbId(myBlendingId);
		super.startPlay();
		updateButtonStatus();
		updateBottomButton();

	}

	@Override
	public void restartPlay() {
		// Restart skips pushing the track list and only re-points the player at the current blend
		// id.
		AudioTrackTaskManager.setPlaylistDbId(myBlendingId);
		super.restartPlay();
		updateButtonStatus();
		updateBottomButton();
	}

	@Override
	public void stopPlay() {
		super.stopPlay();
		updateButtonStatus();
		updateBottomButton();
	}

	@Override
	public void pausePlay() {
		super.pausePlay();
		updateButtonStatus();
		updateBottomButton();
	}

	@Override
	public void stopPlayerFromTimerService() {
		super.stopPlayerFromTimerService();
		updateButtonStatus();
		updateBottomButton();
	}

	/**
	 * Clears both lists, then reads the blend id (default -1) and, if present, a parcelable item
	 * list under the "bundle" extra; that list replaces blendingList and can be null when the key
	 * is missing.
	 */
	private void initData() {
		clearLists();

		myBlendingId = getIntent().getIntExtra(Sconfig.BUNDLE_dbId, -1);
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			blendingList = bundle.getParcelableArrayList(Sconfig.BUNDLE_listArray);
		}
		makePlayList();
		showBlendingList();
	}

	/**
	 * The null checks are needed because blendingList can become null after reading the Intent
	 * bundle.
	 */
	private void clearLists() {
		if (playerTrackList != null)
			playerTrackList.clear();
		if (blendingList != null)
			blendingList.clear();
	}

	/**
	 * Builds the lists from up to three sources. A saved id with no items given loads the blend's
	 * slots from the database; the supplied or loaded items then become player tracks; and if the
	 * player is already playing a blend while the list is still empty, both lists are rebuilt from
	 * the player's current tracks.
	 */
	private void makePlayList() {
		DatabaseManager dbMgr = new DatabaseManager(this);
		dbMgr.open();
		if (-1 != myBlendingId) {
			MyBlendingItemData myBlendingData = dbMgr.getMyBendingItemById(myBlendingId);
			myBlendingTitle = myBlendingData.getName();

			if (blendingList == null) {
				blendingList = new ArrayList<BlendingItemData>();
			}

			// Slot 1 is always read. Slots 2 and 3 are skipped when their stored name is digits
			// only, so a blend with item02 set and item03 digits-only yields two items.
			if (blendingList.isEmpty()) {
				BlendingItemData item = dbMgr.getBlendingItemByFileName(myBlendingData.getItem01());
				item.setPrefVolume(myBlendingData.getVolume01());
				blendingList.add(item);
				if (!TextUtils.isDigitsOnly(myBlendingData.getItem02())) {
					item = dbMgr.getBlendingItemByFileName(myBlendingData.getItem02());
					item.setPrefVolume(myBlendingData.getVolume02());
					blendingList.add(item);
				}
				if (!TextUtils.isDigitsOnly(myBlendingData.getItem03())) {
					item = dbMgr.getBlendingItemByFileName(myBlendingData.getItem03());
					item.setPrefVolume(myBlendingData.getVolume03());
					blendingList.add(item);
				}

			}

		}
		if (blendingList != null && blendingList.size() > 0) {
			for (BlendingItemData item : blendingList) {
				AudioTrackData data = new AudioTrackData();
				// Each item becomes an MP3 track for the blending player, carrying the item's
				// preferred volume and the current blend id, in blendingList order.
				data.setData(null, item.getFileName(), AudioTrackData.MINE_MP3,	0, item.getPrefVolume(), AudioTrackData.PLAYER_BLENDING, myBlendingId);
				playerTrackList.add(data);
			}
		}

		// Fallback for reopening while a blend plays: the player's own id and tracks are adopted,
		// and each item is looked up by the track's media path with the track's live volume.
		if (isBlendingPlayerPlaying()) {
			if (blendingList == null)
				blendingList = new ArrayList<BlendingItemData>();
			if (blendingList.isEmpty()) {
				myBlendingId = AudioTrackTaskManager.getPlaylsitDbId();
				AudioTrackTaskManager.setPlayerContext(this);
				playerTrackList = AudioTrackTaskManager.getAudioTrackList();
				setAudioTrackList(this, playerTrackList);

				for (AudioTrackData list : playerTrackList) {
					BlendingItemData item = dbMgr.getBlendingItemByFileName(list.getMediaPath());
					item.setPrefVolume(list.getVolume());
					blendingList.add(item);
				}
				myBlendingTitle = dbMgr.getMyBendingItemNameById(myBlendingId);
			}

		}
		dbMgr.close();
		// Hands the final list, possibly null, to the base class.
		setMusicList(blendingList);
	}

	// attatch fragment
	private void attatchListFragment() {
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(Sconfig.BUNDLE_data, blendingList);
		Fragment fragment = new BlendingListFragment();
		fragment.setArguments(bundle);
		getFragmentManager().beginTransaction().replace(R.id.list_view, fragment, Sconfig.TAG_COMMON_MUSIC_LIST).commit();
	}

	private void updateSequencyPlayButton(boolean selected) {
		TitleFragment titleFragmant = (TitleFragment) getFragmentManager().findFragmentById(R.id.title_view);
		titleFragmant.setRightActtionButtonSelected(selected);
	}

	/**
	 * Dispatches every button in this screen by view id.
	 */
	public void onClickMethod(View v) {
		switch (v.getId()) {

		//blending list
		case R.id.btn_left:
			// Opens the editor in edit mode with the current items and id; CLEAR_TOP reuses an
			// existing editor instance in the task.
			Intent appIntent = new Intent(this, BlendingListActivity.class);
			appIntent.putParcelableArrayListExtra(Sconfig.BUNDLE_data, blendingList);
			appIntent.putExtra(Sconfig.BUNDLE_screenType, BlendingActivity.MODE_BLENDING_EDIT);
			appIntent.putExtra(Sconfig.BUNDLE_dbId, myBlendingId);
			appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(appIntent);
			break;

		// promotion popup
		case R.id.btn_right:
			showCustomerPromotionPopup();
			break;

		case R.id.action_back:
			// Same result rule as onBackPressed, but finishing happens in both cases.
			if (AudioTrackTaskManager.isBlendingPlayerPlaying()) {
				setResult(Sconfig.ACTIVITY_RESULT_NEED_FINISH_ACTIVITY);
			}
			finish();
			break;

		case R.id.action_r_button:
			// Toggles sequence play, persists it right away, and reflects it on the title button.
			sequencePlay = !sequencePlay;
			Spreference.setBoolean(this, Spreference.PREF_ST_SEQUENCE_PLAY, sequencePlay);
			updateSequencyPlayButton(sequencePlay);
			break;

		case R.id.blending_filter:
			// The filter button only shows an info toast here.
			showToast(R.string.free_info_nnf_on);
			break;

		case R.id.blending_play:
			conditionalPlayerPlay(AudioTrackData.PLAYER_BLENDING,myBlendingId);
			break;

		case R.id.blending_timer:
			Intent intent = new Intent(this, SettingTimerActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	// UI update method
	private void updateTitleFragment() {
		TitleFragment titleFragmant = (TitleFragment) getFragmentManager().findFragmentById(R.id.title_view);
		if (titleFragmant != null) {
			if (TextUtils.isEmpty(myBlendingTitle)) {
				myBlendingTitle = getString(R.string.sound_blending);
				titleFragmant.rightActionButtonVisible(false);

			} else {
				titleFragmant.rightActionButtonVisible(true);
				sequencePlay = Spreference.getBoolean(this, Spreference.PREF_ST_SEQUENCE_PLAY);
				titleFragmant.setRightActionButton(R.drawable.btn_action_sequence);
				titleFragmant.setRightActtionButtonSelected(sequencePlay);
			}
			titleFragmant.setTitle(myBlendingTitle );
		}
	}

	/**
	 * The play button shows the pause icon only when the blending player is the current player,
	 * playback has started and it is not paused. The timer and filter buttons reflect the timer
	 * state and enableNNF.
	 */
	private void updateButtonStatus() {
		findViewById(R.id.blending_buttons).setVisibility(View.VISIBLE);

		int currentPlayer = AudioTrackTaskManager.getCurrentPlayer();
		if (AudioTrackData.PLAYER_BLENDING == currentPlayer) {
			if (isStarted && !isPause)
				((ImageButton) findViewById(R.id.blending_play)).setImageResource(R.drawable.btn_blending_pause);
			else
				((ImageButton) findViewById(R.id.blending_play)).setImageResource(R.drawable.btn_blending_play);

		} else {
			((ImageButton) findViewById(R.id.blending_play)).setImageResource(R.drawable.btn_blending_play);

		}
		boolean timer = CommonUtils.isTimerStarted(this);
		((ImageButton) findViewById(R.id.blending_timer)).setSelected(timer);
		((ImageButton) findViewById(R.id.blending_filter)).setSelected(enableNNF);
	}

	/**
	 * The seek bar spans 0 to the device maximum volume. At zero the muted icon is shown;
	 * otherwise the layout's own icon is kept.
	 */
	private void initMaterVolumeView() {
		int volume = CommonUtils.getVolume(this);
		if (volume == 0) {
			((ImageView) findViewById(R.id.master_vol_icon)).setBackgroundResource(R.drawable.icon_03);
		}
		SeekBar masterVolSeekbar = ((SeekBar) findViewById(R.id.master_vol_bar));
		masterVolSeekbar.setMax(CommonUtils.getMaxVolume(this));
		masterVolSeekbar.setProgress(volume);
		masterVolSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The volume is applied only when the user releases the bar, not on every progress
				// change.
				CommonUtils.setVolume(BlendingActivity.this, seekBar.getProgress());
				if (seekBar.getProgress() == 0) {
					((ImageView) findViewById(R.id.master_vol_icon)).setBackgroundResource(R.drawable.icon_03);

				} else {
					((ImageView) findViewById(R.id.master_vol_icon)).setBackgroundResource(R.drawable.icon_02);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
	}

	private void showBlendingList() {
		View playerView = findViewById(R.id.body_view);
		CommonUtils.setBlurBackground(this, playerView);
		attatchListFragment();

	}

	/**
	 * Asks for a blend name. An empty name shows a toast and leaves the dialog open; with
	 * overwrite the current title is prefilled and the existing row is updated instead of
	 * inserted.
	 */
	private void showInputNameDialog(final boolean overwrite) {
		textEditDialog = new CommonDialog(this, CommonDialog.DIALOG_MODE_TEXTEDIT);
		OnClickListener onConfirmListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (textEditDialog.getInputText().isEmpty()) {
					showToast(R.string.input_blending_name);
				} else {
					textEditDialog.dismiss();
					if (overwrite)
						saveBlendingList(textEditDialog.getInputText(), true);
					else
						saveBlendingList(textEditDialog.getInputText(), false);
					// Rebuilds the sequence list after saving so that a newly inserted blend id is
					// part of it.
					setSequencePlayList();
				}

			}
		};

		OnClickListener onCancelListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				textEditDialog.dismiss();
			}
		};

		textEditDialog.setDialog(R.string.input_blending_name, R.string.confirm, onConfirmListener, R.string.cancel, onCancelListener);
		if (overwrite)
			textEditDialog.setInputText(myBlendingTitle);
		textEditDialog.show();
	}

	/**
	 * Three-way choice: confirm overwrites the current blend, cancel saves as a new one, and the X
	 * button only closes the dialog.
	 */
	private void showOverwriteDialog() {
		commonDialog = new CommonDialog(this, CommonDialog.DIALOG_MODE_ALERT | CommonDialog.DIALOG_MODE_X_BUTTON);
		OnClickListener onConfirmListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name dialog is opened before this dialog is dismissed.
				showInputNameDialog(true);
				commonDialog.dismiss();

			}
		};
		OnClickListener onCancelListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				showInputNameDialog(false);
				commonDialog.dismiss();
			}
		};
		OnClickListener onCloseListner = new OnClickListener() {
			@Override
			public void onClick(View v) {
				commonDialog.dismiss();
			}
		};
		commonDialog.setDialog(R.string.overwrite_my_blending, R.string.overwrite_blending, onConfirmListener, R.string.new_blending, onCancelListener,
				onCloseListner);
		commonDialog.show();
	}

	private void showCustomerPromotionPopup(){
		final CommonDialog commonDialog = new CommonDialog(this, CommonDialog.DIALOG_MODE_ALERT | CommonDialog.DIALOG_MODE_POSITOVE_BUTTON);
		OnClickListener onLbuttonListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				commonDialog.dismiss();
			}
		};

		OnClickListener onRbuttonListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.goPlaystore(BlendingActivity.this);
				commonDialog.dismiss();
			}
		};

		// The store listener is passed in the first button slot, and confirm in the second only
		// closes the dialog.
		commonDialog.setDialog(R.string.free_info_blendingplayer, R.string.go_store, onRbuttonListener, R.string.confirm, onLbuttonListener);
		commonDialog.setSubText(R.string.free_info_items, null);
		commonDialog.show();
	}

	/**
	 * Relabels the bottom buttons as edit and save, replacing the labels set in onCreate. Edit is
	 * disabled while playback runs unpaused.
	 */
	private void updateBottomButton() {
		BottomButtonFragment buttonFragment = (BottomButtonFragment) getFragmentManager().findFragmentById(R.id.button_view);

		if (buttonFragment != null) {
			buttonFragment.setButtons(R.string.edit_item, R.string.save_items, R.drawable.btn_blending_edit, R.drawable.btn_blending_save);
			if (isStarted && !isPause) {
				buttonFragment.enableLeftButton(false);
			} else {
				buttonFragment.enableLeftButton(true);
			}

		}
	}

	private void showToast(int resID) {
		Toast.makeText(this, resID, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Stores up to three file names from blendingList with the volumes of the same positions in
	 * the player's live track list. Unused slots keep "" and -1; for example, two items give item3
	 * "" and vol3 -1. The player list must be at least as long as blendingList and non-empty.
	 */
	private void saveBlendingList(String name, boolean updateDb) {
		MyBlendingItemData item = new MyBlendingItemData();
		String item1 = "";
		String item2 = "";
		String item3 = "";
		int vol1 = -1;
		int vol2 = -1;
		int vol3 = -1;
		int index = 0;

		// get play list
		playerTrackList = AudioTrackTaskManager.getAudioTrackList();
		setAudioTrackList(this, playerTrackList);

		if (blendingList.size() > index) {
			item1 = blendingList.get(index).getFileName();
			vol1 = playerTrackList.get(index).getVolume();
			index++;
		}

		if (blendingList.size() > 1) {
			item2 = blendingList.get(index).getFileName();
			vol2 = playerTrackList.get(index).getVolume();
			index++;
		}
		if (blendingList.size() > 2) {
			item3 = blendingList.get(index).getFileName();
			vol3 = playerTrackList.get(index).getVolume();
		}
		item.setData(myBlendingId, name, item1, item2, item3, vol1, vol2, vol3);
		DatabaseManager dbMgr = new DatabaseManager(this);
		dbMgr.open();
		if (updateDb) {
			dbMgr.updateMyBlendingItem(item);
		} else {
			dbMgr.insertMyBlendingItem(item);
			// After an insert, the row is read back by name to learn its new id; an update keeps
			// the existing id.
			item = dbMgr.getMyBendingItemByName(name);
		}
		dbMgr.close();

		myBlendingTitle = name;
		myBlendingId = item.getId();

		updateTitleFragment();

		// update playlist db id in player list
		playerTrackList.get(0).setPlaylistId(myBlendingId);
		AudioTrackTaskManager.setPlaylistDbId(myBlendingId);
		setAudioTrackList(this, playerTrackList);
		setResult(Sconfig.ACTIVITY_RESULT_NEED_UPLDATE_MY_BLENDING_LIST);
	}

	/**
	 * Advances to the next saved blend when called.
	 */
	public void asynkTaskOnPostExecute() {
		playNextTherapy();
	}

	/**
	 * Records every saved blend id in database order plus the position of the current one. For ids
	 * [4, 7, 9] and current 7 the index is 1; if the current id is not found the index stays 0.
	 */
	private void setSequencePlayList() {

		if (-1 != myBlendingId) {
			DatabaseManager dbMgr = new DatabaseManager(this);
			dbMgr.open();
			ArrayList<MyBlendingItemData> myBlendingList = dbMgr.getAllMyBlendingItems();
			dbMgr.close();
			ArrayList<Integer> dbIds = new ArrayList<Integer>();
			int dbId;
			int sequenceIndex = 0;
			for (int index = 0; index < myBlendingList.size(); index++) {
				dbId = myBlendingList.get(index).getId();
				dbIds.add(dbId);
				if (myBlendingId == dbId) {
					sequenceIndex = index;
				}
			}

			AudioTrackTaskManager.setSequenceList(dbIds);
			AudioTrackTaskManager.setSequenceIndex(sequenceIndex);
		}
	}

	/**
	 * Pushes the current blendingList into the tagged list fragment if it is attached.
	 */
	private void updateListFragment() {
		BlendingListFragment fragment = (BlendingListFragment) getFragmentManager().findFragmentByTag(Sconfig.TAG_COMMON_MUSIC_LIST);
		if (fragment != null)
			fragment.updateList(blendingList);
	}

	/**
	 * Steps the sequence index with wrap-around: index 2 of three ids becomes 0, selecting id 4 in
	 * the example above. It then stops playback, rebuilds both lists from the database for that
	 * id, refreshes the title and list, and plays.
	 */
	private void playNextTherapy() {

		int currentIndex = AudioTrackTaskManager.getSequenceIndex();
		ArrayList<Integer> dbIds = AudioTrackTaskManager.getSequenceList();
		currentIndex++;
		if (currentIndex >= dbIds.size()) {
			currentIndex = 0;
		}

		AudioTrackTaskManager.setSequenceIndex(currentIndex);
		myBlendingId = dbIds.get(currentIndex);
		stopPlay();
		clearLists();
		makePlayList();
		updateTitleFragment();
		updateListFragment();
		conditionalPlayerPlay(AudioTrackData.PLAYER_BLENDING,myBlendingId);
	}

	public void updateUI() {
		updateButtonStatus();
	}

	/**
	 * Keeps the master volume icon and seek bar in sync when the system volume changes, switching
	 * between the muted icon and the normal icon.
	 */
	private class VolumeChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
				int volume = CommonUtils.getVolume(context);
				if (volume == 0) {
					((ImageView) findViewById(R.id.master_vol_icon)).setBackgroundResource(R.drawable.icon_03);

				} else {
					((ImageView) findViewById(R.id.master_vol_icon)).setBackgroundResource(R.drawable.icon_02);
				}
				((SeekBar) findViewById(R.id.master_vol_bar)).setProgress(volume);

			}
		}
	}
}
