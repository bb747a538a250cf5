/*
 * Shows and removes the app's start notification under one fixed id. Tapping it opens
 * DummyActivity, and the notification stays after the tap because auto-cancel is off.
 */
package com.calvolia.soundforest.common.manager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.ui.DummyActivity;

public class IndicatorManager {

	private static final int NotificationID = 104;

	public static void notifyAppStartNotification(Context ctx) {
		NotificationManager mNoti = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNoti.cancel(NotificationID);

		NotificationCompat.Builder mBuiler = new NotificationCompat.Builder(
				ctx).setSmallIcon(R.drawable.ic_stat)
				.setLargeIcon(
						BitmapFactory.decodeResource(ctx.getResources(),
								R.drawable.ic_launcher_noti))
				.setContentTitle(ctx.getText(R.string.app_name))
				.setContentText(ctx.getText(R.string.noti_info_01))
				.setAutoCancel(false);

		// If DummyActivity is already in the task, the activities above it are cleared and that
		// instance receives the intent instead of a new one being created.
		Intent intent = new Intent(ctx, DummyActivity.class).addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_CANCEL_CURRENT discards any earlier pending intent for the same request before the
		// new one is made.
		PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		mBuiler.setContentIntent(pendingIntent);
		mNoti.notify(NotificationID, mBuiler.build());
	}
	
	public static void cancelAppStartNotification(Context ctx) {
		NotificationManager notiManger = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll removes every notification this app posted, not only the start notification.
		notiManger.cancelAll();
		notiManger.cancel(NotificationID);
	}
}
