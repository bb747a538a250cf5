/*
 * Shows one stored profile, whose database id comes from the intent extra, and plays its test
 * tone. initView fills in the frequency, cutoff, volume percentage, usage times and an equalizer
 * picture, and applies the profile volume to the device. The play button starts or stops a
 * ProfileAudioTrackTask, but first asks to stop any other player that is running. The speaker
 * button mutes and unmutes only while the tone plays. onDestroy stops the tone, and updateUI lets
 * outside code reset the play state.
 */
package com.calvolia.soundforest.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvolia.soundforest.common.manager.AudioTrackTaskManager;
import com.calvolia.soundforest.common.manager.DatabaseManager;
import com.calvolia.soundforest.common.manager.ProfileAudioTrackTask;
import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.model.AudioTrackData;
import com.calvolia.soundforest.model.ProfileItemData;
import com.calvolia.soundforest.ui.dialog.CommonDialog;
import com.calvolia.soundforest.ui.fragment.ProfileEqualizerFragment;
import com.calvolia.soundforest.ui.fragment.TitleFragment;

import java.util.concurrent.TimeUnit;

public class SettingProfileDetailActivity extends Activity {

	/**
	 * isStart is true while this screen's tone is meant to play; isMute tracks whether the volume
	 * was set to zero from here.
	 */
	private boolean isStart = false;
	private boolean isMute = false;
	private ImageView speakerIcon;
	private ProfileItemData profileData;
	private ProfileAudioTrackTask audioTrackTask;
	private CommonDialog commonDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_profile_detail);
		
		final View bodyView = findViewById(R.id.body_view);
		CommonUtils.setBlurBackground(this, bodyView);

		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopPlay();
		
		if(commonDialog !=null && commonDialog.isShowing()) {
			commonDialog.cancel();
		}
	}

	private void initView() {
		final int dbId = getIntent().getIntExtra(Sconfig.BUNDLE_dbId, -1);

		// When no id is given, profileData stays null and the screen keeps its layout defaults.
		if (-1 != dbId) {
			DatabaseManager dbMgr = new DatabaseManager(this);

			dbMgr.open();
			profileData = dbMgr.getProfileById(dbId);
			dbMgr.close();

			if (null != profileData) {
				TitleFragment fragment = (TitleFragment) getFragmentManager()
						.findFragmentById(R.id.view_title);

				fragment.setTitle(profileData.getName());

				TextView textDiff = (TextView) findViewById(R.id.profile_frequency);
				textDiff.setText(String.valueOf(profileData.getFrequency()));
				String text = String.format(this.getResources().getString(
						R.string.profile_000000_frequency,
						profileData.getAdjust()));
				textDiff = (TextView) findViewById(R.id.profile_cutoff_info);
				textDiff.setText(text);

				int vol = profileData.getVolume();
				int maxVol = CommonUtils.getMaxVolume(this);
				// Converts the stored volume to a percentage of the device maximum using integer
				// division. For example, 7 of 15 gives 700 / 15 = 46.
				vol = (vol * 100) / maxVol;
				String volumeValue = String.format(this.getResources().getString(
						R.string.profile_volume_value, String.valueOf(vol)));

				volumeValue += '%';

				textDiff = (TextView) findViewById(R.id.profile_volume);
				textDiff.setText(volumeValue);

				speakerIcon = (ImageView) findViewById(R.id.profile_speaker);
				// A percentage of 0 shows the mute icon and starts in the muted state. This
				// includes a small nonzero volume that rounds down, such as 1 of 150.
				if (0 == vol) {
					isMute = true;
					speakerIcon.setBackgroundResource(R.drawable.icon_03);
				} else {
					speakerIcon.setBackgroundResource(R.drawable.icon_02);
				}

				if (CommonUtils.isDefaultProfileSetCurrent(this)) {
					((TextView) findViewById(R.id.ringplayer_use_time))
							.setText(R.string.ringplayer_use_time);
				} else {
					((TextView) findViewById(R.id.ringplayer_use_time))
							.setText(R.string.ringplayer_nnf_use_time);
				}

				long duration = profileData.getUseTimePlayer();
				// Splits milliseconds into hours, minutes and seconds. For example, 3,725,000 ms
				// is 3725 s, which gives 1 hour, 62 % 60 = 2 minutes and 3725 % 60 = 5 seconds.
				text = String.format(this.getResources().getString(R.string.profile_use_time,
						
						TimeUnit.MILLISECONDS.toHours(duration),
						TimeUnit.MILLISECONDS.toMinutes(duration) % TimeUnit.HOURS.toMinutes(1),
						TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1)
						));
				
				((TextView) findViewById(R.id.player_use_time)).setText(text);

				if (CommonUtils.isDefaultProfileSetCurrent(this)) {
					((TextView) findViewById(R.id.soundtherapy_use_time))
							.setText(R.string.soundtherapy_use_time);
				} else {
					((TextView) findViewById(R.id.soundtherapy_use_time))
							.setText(R.string.soundtherapy_nnf_use_time);
				}

				duration = profileData.getUseTimeTherapy();
				text = String.format(this.getResources().getString(R.string.profile_use_time,
						
						TimeUnit.MILLISECONDS.toHours(duration),
						TimeUnit.MILLISECONDS.toMinutes(duration) % TimeUnit.HOURS.toMinutes(1),
						TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1)
						));
				
				((TextView) findViewById(R.id.therapy_use_time)).setText(text);

				ProfileEqualizerFragment equFragment = (ProfileEqualizerFragment) getFragmentManager()
						.findFragmentById(R.id.view_equalizer);

				if (null != equFragment) {
					// A fixed set of thirteen bar values draws the equalizer; only the cut markers
					// below depend on the profile.
					int[] value = { 8, 4, 7, 3, 2, 5, 8, 4, 5, 1, 4, 3, 5 };
					equFragment.setEqualizerItems(value);

					final int EQUALIZER_ITEM_NUM = 6;
					// Splits the frequency into six units and marks cutItemNum units on each side
					// of the middle bar, index 6, inclusive. For example, frequency 6000 with
					// adjust 2000 gives unit 1000 and cut 2, so indices 4 to 8 are marked. An
					// adjust below one unit still marks index 6 alone. A zero unit or a zero
					// adjust marks nothing.
					final int unitValue = profileData.getFrequency() / EQUALIZER_ITEM_NUM;
					int[] items = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

					if (0 != unitValue && 0 != profileData.getAdjust()) {
						int cutItemNum = profileData.getAdjust() / unitValue;
						int startIndex = EQUALIZER_ITEM_NUM - cutItemNum;
						int endIndex = startIndex + cutItemNum * 2;

						for (int index = startIndex; index <= endIndex; index++) {
							items[index] = 1;
						}
					}

					equFragment.setEqualizerCutItems(items);
				}

				// The device volume is set to the profile's level as soon as the screen opens, not
				// only during playback.
				CommonUtils.setVolume(this, profileData.getVolume());
			}
		}
	}

	/**
	 * Stops any earlier task first, so that only one tone from this screen plays at a time, and
	 * then registers this activity as the player context with the manager.
	 */
	private void startPlay() {
		stopPlay();

		audioTrackTask = new ProfileAudioTrackTask();
		audioTrackTask.setGeneratingCutOffFrequency(profileData.getAdjust());
		audioTrackTask.setGeneratingFrequency(profileData.getFrequency());
		audioTrackTask.startPlay(this,
				3, profileData.getFrequency());
		AudioTrackTaskManager.setPlayerContext(this);		
	}

	private void stopPlay() {

		// A task is cleared only while it reports playing; a task that is not playing is left for
		// the next startPlay to replace.
		if (null != audioTrackTask) {
			if (audioTrackTask.isPlaying()) {
				audioTrackTask.stopPlay();
				audioTrackTask = null;
			}
		}
	}

	/**
	 * Confirming stops all other players, clears the current player, switches the button to its
	 * stop icon and starts this profile's tone.
	 */
	private void showAlertDialogStopPlay() {
		commonDialog = new CommonDialog(this, CommonDialog.DIALOG_MODE_ALERT);
		
		View.OnClickListener onConfirmListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				AudioTrackTaskManager.stopAll();
				AudioTrackTaskManager.setCurrentPlayer(AudioTrackData.PLAYER_NONE);
				commonDialog.dismiss();
				
				isStart = (isStart) ? false : true;
				((ImageView) findViewById(R.id.profile_play)).setBackgroundResource(R.drawable.btn_profile_detail_stop);
				startPlay();
			}
		};

		View.OnClickListener onCancelListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commonDialog.dismiss();
			}

		};

		int currentPlayer = AudioTrackTaskManager.getCurrentPlayer();
		String player = this.getResources().getString(R.string.player);
		
		if(AudioTrackData.PLAYER_RING  == currentPlayer) {
			player = this.getResources().getString(R.string.ring_player);
		}
		else if(AudioTrackData.PLAYER_BLENDING == currentPlayer) {
			player = this.getResources().getString(R.string.sound_blending_player);
		}else if(AudioTrackData.PLAYER_THERAPY == currentPlayer ||
				AudioTrackData.PLAYER_WIDGET == currentPlayer) {
			player = this.getResources().getString(R.string.sound_therapy_player);
		}
		String message = String.format(this.getResources().getString(R.string.profile_stop_play_noti_2 ,player));
		commonDialog.setDialog(message,				
				R.string.yes,
				onConfirmListener,
				R.string.no,
				onCancelListener);
		commonDialog.show();
	}
	
	public void onClickMethod(View v) {
		switch (v.getId()) {

		case R.id.action_back:
			finish();
			break;

		case R.id.profile_play:

			
			if(AudioTrackTaskManager.isPlaying()) {
				showAlertDialogStopPlay();	
				
			} else {
				// Without a stored profile there is no tone to play.
				isStart = (isStart || null == profileData) ? false : true;

				if (false == isStart) {
					((ImageView) v).setBackgroundResource(R.drawable.btn_profile_detail_play);
					stopPlay();
				} else {
					((ImageView) v).setBackgroundResource(R.drawable.btn_profile_detail_stop);
					startPlay();
				}
			}
			break;

		case R.id.profile_speaker:
			// Muting is ignored unless the tone is playing and the profile volume is nonzero; the
			// isStart check comes first, so profileData is not read while stopped.
			if (false == isStart || 0 == profileData.getVolume())
				break;
			isMute = (isMute) ? false : true;

			// Muting sets the device volume to zero, and unmuting restores the profile's own
			// level.
			if (isMute) {
				CommonUtils.setVolume(this, 0x0);
				v.setBackgroundResource(R.drawable.icon_03);
			} else {
				CommonUtils.setVolume(this, profileData.getVolume());
				v.setBackgroundResource(R.drawable.icon_02);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Public so outside code can stop this screen's tone, flip isStart and show the play icon
	 * again.
	 */
	public void updateUI() {
		stopPlay();
		isStart = (isStart)? false : true;
		((ImageView) findViewById(R.id.profile_play)).setBackgroundResource(R.drawable.btn_profile_detail_play);
	}

	public boolean isStart() {
		return isStart;
	}

}
