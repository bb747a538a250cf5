/*
 * Stops playback when the play timer broadcast arrives. If no player screen is in the foreground
 * and the device maker is not PANTECH, every player is stopped at once. Otherwise the stop is
 * posted to a handler and given to whichever screen AudioTrackTaskManager reports as the player
 * context, so that screen stops itself. Any other context falls back to stopping all players.
 */
package com.calvolia.soundforest.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.calvolia.soundforest.common.manager.AudioTrackTaskManager;
import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.common.util.Slog;
import com.calvolia.soundforest.ui.BlendingActivity;
import com.calvolia.soundforest.ui.BlueBlendingListActivity;
import com.calvolia.soundforest.ui.MainActivity;
import com.calvolia.soundforest.ui.PlayerActivity;

public class TimerReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_PLAY_TIMER = "ACTION_RECEIVE_PLAY_TIMER";

    @Override
    public void onReceive(Context ctx, Intent intent) {
        Slog.i("TimerRecever", "onReceive");
        // A null intent or any other action is ignored.
        if (null != intent && ACTION_RECEIVE_PLAY_TIMER.equals(intent.getAction())) {
            final String Mnf = Build.MANUFACTURER;
            if(!CommonUtils.isPlayerForeground(ctx) && !"PANTECH".equals(Mnf)){
                AudioTrackTaskManager.stopAll();
            } else {
                
                Handler defaultHandler = new Handler() ;
                // Posted rather than run inline, so the stop runs as a later message on the
                // handler's Looper, after onReceive has returned.
                defaultHandler.post( new Runnable() {
                     
                    public void run() {
                        // Nothing happens if no player is playing by the time the runnable runs.
                        if (AudioTrackTaskManager.isPlaying() ) {
                            Context currCtx = AudioTrackTaskManager.getPlayerContext();
                            if (currCtx instanceof PlayerActivity ) {
                                ((PlayerActivity)currCtx).stopPlayerFromTimerService();
                            } else if (currCtx instanceof MainActivity) {
                                ((MainActivity)currCtx).stopPlayerFromTimerService();
                            } else if (currCtx instanceof BlendingActivity) {
                                ((BlendingActivity)currCtx).stopPlayerFromTimerService();
                            } else if (currCtx instanceof BlueBlendingListActivity) {
                                ((BlueBlendingListActivity)currCtx).stopPlayerFromTimerService();
                            } else {
                                // A player context that is none of the four screens is still
                                // stopped through the manager.
                                AudioTrackTaskManager.stopAll();
                            }
                        }
                        defaultHandler.removeCallbacks(this);
                    }
                });                
            }
            
        }
    }
}
