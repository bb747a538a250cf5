/*
 * Turns mobile and Wi-Fi connect or disconnect events, and the loss of any active network, into
 * one app-wide ACTION_CONNECTIVITY_CHANGE broadcast. Each event removes any pending message from
 * the handler and schedules a new one 2000 ms later, so a burst of changes yields a single
 * broadcast. The last context received is kept in a field for the handler to send with.
 */
package com.calvolia.soundforest.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.calvolia.soundforest.common.util.Sconfig;

public class ConnectivityReceiver extends BroadcastReceiver {
	
	/**
	 * Overwritten on every handled event, so the delayed send uses whichever context arrived last.
	 */
	private Context context;
	private final int EVT_SEND_BROADCAST = 1;
	private final int TIMER_SEND_DELAY = 2000;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager conMan = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();
		
		if (netInfo != null) {
			// Only mobile and Wi-Fi networks are handled; other types fall to default and schedule
			// nothing.
			switch (netInfo.getType()) {
	            case ConnectivityManager.TYPE_MOBILE:
	            case ConnectivityManager.TYPE_WIFI:
	            	// Transitional states such as CONNECTING are skipped, so only settled states
	            	// restart the delay.
	            	if (netInfo.getState() == NetworkInfo.State.CONNECTED
	                	|| netInfo.getState() == NetworkInfo.State.DISCONNECTED) {
	            		this.context = context;
	            		// Debounce: only the last change within the delay is broadcast
		            	if (handler.hasMessages(EVT_SEND_BROADCAST)) {
		            		handler.removeMessages(EVT_SEND_BROADCAST, null);
		            	}
		            	Message msg = new Message();
		            	msg.what = EVT_SEND_BROADCAST;
		            	Bundle data = new Bundle();
		            	data.putInt(Sconfig.NETWORK_TYPE, netInfo.getType());
		            	data.putBoolean(Sconfig.NETWORK_STATE, netInfo.getState() == NetworkInfo.State.CONNECTED);
		            	msg.setData(data);
		            	// Example: CONNECTED at 0 ms and then DISCONNECTED at 1500 ms leave one
		            	// broadcast at 3500 ms.
		            	handler.sendMessageDelayed(msg, TIMER_SEND_DELAY);
	            	}
	                break;
	            default:
					break;
	        }
		} else {
			// No active network at all: the connection is lost, which is broadcast the same way.
			this.context = context;
			handler.removeMessages(EVT_SEND_BROADCAST);
			handler.sendEmptyMessageDelayed(EVT_SEND_BROADCAST, TIMER_SEND_DELAY);
		}
	}
	
	/**
	 * Created together with the receiver, so its messages run on the Looper of the thread that
	 * built it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) { 
			switch (msg.what)
			{
				case EVT_SEND_BROADCAST:
					Intent sendIntent = new Intent();
					sendIntent.setAction(Sconfig.ACTION_CONNECTIVITY_CHANGE);
					context.sendBroadcast(sendIntent);
					break;
			}
		}
	};
}
