/*
 * Pauses or stops playback when audio falls back to the speaker, meaning a wired headset is
 * unplugged or a Bluetooth link drops and neither wired nor A2DP output remains. The top running
 * activity decides what is refreshed. While AudioTrackTaskManager reports playing, the player
 * screen is marked paused and refreshed if it is on top, and then any player is paused. When
 * nothing is playing, only the two profile settings screens are handled: a test playback is
 * stopped, or the detail view is refreshed.
 */
package com.calvolia.soundforest.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.calvolia.soundforest.common.manager.AudioTrackTaskManager;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.ui.BlendingActivity;
import com.calvolia.soundforest.ui.BlendingListActivity;
import com.calvolia.soundforest.ui.BlueBlendingListActivity;
import com.calvolia.soundforest.ui.MainActivity;
import com.calvolia.soundforest.ui.PlayerActivity;
import com.calvolia.soundforest.ui.SettingProfileDetailActivity;
import com.calvolia.soundforest.ui.SettingProfileNewActivity;

public class AudioInOutChangeReceiver extends BroadcastReceiver {
	private static final String ACTION_HEADSET_PLUG_STATE = "android.intent.action.HEADSET_PLUG";
	private static final String ACTION_BLUETOOTH_DISCONNECTED_STATE = "android.bluetooth.device.action.ACL_DISCONNECTED";
	/**
	 * Context kept from construction; only the toast uses it, not the context passed to onReceive.
	 */
	private Context mContext;

	public AudioInOutChangeReceiver(Context context) {
		if (mContext == null)
			mContext = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Broadcasts without an action are ignored.
		if (TextUtils.isEmpty(action))
			return;
		
		if (action.equals(ACTION_HEADSET_PLUG_STATE) || action.equals(ACTION_BLUETOOTH_DISCONNECTED_STATE)) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);		
			boolean headSetOn = audioManager.isWiredHeadsetOn();
			boolean btSetOn = audioManager.isBluetoothA2dpOn();
			
			// Only react once no wired or bluetooth output is left
			if (headSetOn || btSetOn)
				return;
			
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the single top task is requested; its top activity decides which screen is
			// updated below.
			ActivityManager.RunningTaskInfo taskInfo = am.getRunningTasks(1).get(0);  // running activity check 
			ComponentName componentInfo = taskInfo.topActivity;
			
			if (AudioTrackTaskManager.isPlaying()) {
				Context playerContext = AudioTrackTaskManager.getPlayerContext();
				if(playerContext != null){
				// The player screen is refreshed only when it is the activity on top; otherwise
				// only the pause below applies.
				if (componentInfo.getShortClassName().equals(playerContext.getClass().getName())) {
					if (playerContext instanceof MainActivity) {
						((MainActivity) playerContext).isPause = true;
						((MainActivity) playerContext).updateUI();
					} else if (playerContext instanceof BlueBlendingListActivity) {
						((BlueBlendingListActivity) playerContext).isPause = true;
						((BlueBlendingListActivity) playerContext).updateUI();
					} else if (playerContext instanceof BlendingActivity) {
						((BlendingActivity) playerContext).isPause = true;
						((BlendingActivity) playerContext).updateUI();
					} else if (playerContext instanceof BlendingListActivity) {
						((BlendingListActivity) playerContext).updateUI();
					} else if (playerContext instanceof PlayerActivity) {
						((PlayerActivity) playerContext).isPause = true;
						((PlayerActivity) playerContext).updateUI();
					}
					
				}
				}
				// Runs whether or not a matching player screen was found, so playback pauses even
				// when that screen is in the background.
				AudioTrackTaskManager.pauseAnyPlayer();
			} else {
				// With nothing reported as playing, only the two profile settings screens are
				// handled, and any other top activity is left alone.
				if (componentInfo.getShortClassName().equals(SettingProfileNewActivity.class.getName())) {
					Context playerContext = AudioTrackTaskManager.getPlayerContext();
					// The last player context may be another screen, which has nothing to stop here.
					if (playerContext instanceof SettingProfileNewActivity && ((SettingProfileNewActivity)playerContext).isPlaying()) {
						((SettingProfileNewActivity)playerContext).stopAndExit();
						// Shown after stopAndExit, using the context kept by the constructor.
						showToast(R.string.audio_disconnect_message_1);
					}
				} else if (componentInfo.getShortClassName().equals(SettingProfileDetailActivity.class.getName())) {
					Context playerContext = AudioTrackTaskManager.getPlayerContext();
					// The detail screen is refreshed only when it is the last player context and
					// reports isStart; it gets no toast.
					if (playerContext instanceof SettingProfileDetailActivity && ((SettingProfileDetailActivity)playerContext).isStart()) {
						((SettingProfileDetailActivity)playerContext).updateUI();
					}
				}
			}
		}
	}
	
	private void showToast(int message) {
		Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
		toast.show();
	}
}
