/*
 * Posts a notification under a caller-chosen id and removes it by that id. On Android 8 and later
 * it first registers the channel, since a notification without one is not shown there.
 */
package com.ralsavo.sd3prj.antivirus.free.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.ralsavo.sd3prj.antivirus.free.R;

/**
 * Posts and removes the scan notifications.
 */
public class NotificationHelper {

	static final String CHANNEL_ID = "SENTINEL_SCAN";

	public static void showNotification(Context context, String title, String text, long when, PendingIntent intent, int id) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// Creating an existing channel again does no harm; its visible name follows the title
			// passed here.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.icon).setContentTitle(title).setContentText(text)
				.setWhen(when).setContentIntent(intent).setAutoCancel(true);
		// A later call with the same id replaces this notification, and cancelNotification needs
		// that id to remove it.
		manager.notify(id, builder.build());
	}

	public static void cancelNotification(Context context, int id) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
	}
}
