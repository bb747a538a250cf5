/*
 * Pauses playback when a call starts and resumes it 1000 ms after the phone returns to idle.
 * Incoming calls are detected through RINGING and outgoing ones through NEW_OUTGOING_CALL. Two
 * instance flags record whether the current call was outgoing and whether it reached OFFHOOK. All
 * player work goes through playerHandler, which resumes only players that this receiver paused.
 */
package com.calvolia.soundforest.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.calvolia.soundforest.common.manager.AudioTrackTaskManager;
import com.calvolia.soundforest.common.util.Slog;

public class PhoneStateReceiver extends BroadcastReceiver {

    private final int PAUSE_PLAY = 1;
    private final int RESTART_PLAY = 2;
    private final int RESTART_DELAY = 1000;
    /**
     * Set by NEW_OUTGOING_CALL and cleared by RINGING; it decides which resume rule applies at
     * IDLE.
     */
    boolean isOutgoingCall = false;
    /**
     * Set when an outgoing call goes OFFHOOK, and cleared only when a RESTART_PLAY message is
     * handled.
     */
    boolean enableRestart = false;

    private Handler playerHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case PAUSE_PLAY :
                    if (AudioTrackTaskManager.isPlaying()) {
                        AudioTrackTaskManager.pauseAnyPlayer();
                        // Marks the pause as caused by a call, so RESTART_PLAY never resumes a
                        // player the user paused.
                        AudioTrackTaskManager.setPauseCauseCall(true);
                    }
                    break;
                case RESTART_PLAY :
                    // Resumes only when the pause came from a call and the player is still paused.
                    if ( AudioTrackTaskManager.getPauseCauseCall() &&
                         AudioTrackTaskManager.isPause()) {
                        AudioTrackTaskManager.startAnyPlayer();
                        AudioTrackTaskManager.setPauseCauseCall(false);
                    }
                    enableRestart = false;
                    break;
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
		if(intent == null){
			return;
		}
		
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String action = intent.getAction();
		Slog.i("BR", "action: " + action );
		
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
        	playerHandler.sendEmptyMessage(PAUSE_PLAY);
        	isOutgoingCall = true;
        }

		if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
			
			if (TelephonyManager.CALL_STATE_RINGING == telephonyManager.getCallState()) {
				isOutgoingCall = false;
				// Incoming call: pause, and clear the outgoing flag so the IDLE state that follows
				// always schedules a resume.
				playerHandler.sendEmptyMessage(PAUSE_PLAY);
			}
			else if(telephonyManager.getCallState() ==  TelephonyManager.CALL_STATE_IDLE ) {
				// After an outgoing call, resume only if the call went off-hook
				if(isOutgoingCall) {
				    if (enableRestart) {
                        playerHandler.sendEmptyMessageDelayed(RESTART_PLAY, RESTART_DELAY);
                    }
				} else {
                    // Example: an incoming call ends, IDLE arrives, and about 1000 ms later the
                    // player restarts if a call still holds it paused.
                    playerHandler.sendEmptyMessageDelayed(RESTART_PLAY, RESTART_DELAY);
				}
			}
			else if (TelephonyManager.CALL_STATE_OFFHOOK == telephonyManager.getCallState() && isOutgoingCall){
			    enableRestart = true;
            }
		}
    }
}
