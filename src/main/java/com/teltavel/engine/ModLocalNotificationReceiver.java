/*
 * Turns a broadcast into a notification: the intent's title and message extras become its title
 * and text, shown with a stock info icon.
 */
package com.teltavel.engine;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives App.notify's alarm and posts a notification from its "title" and "message" extras.
 */
public class ModLocalNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Notification n = new Notification.Builder(context)
			.setSmallIcon(android.R.drawable.ic_dialog_info)
			.setContentTitle(intent.getStringExtra("title"))
			.setContentText(intent.getStringExtra("message"))
			.build();
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is always 0, so each new notification replaces one still shown from an earlier
		// alarm.
		nm.notify(0, n);
	}

}
