/*
 * Wraps NotificationCompat for the app's notifications, each built against the application context
 * from LCApplication. Results come from createNotification on one channel and the services'
 * notification from createServiceNotification on another. postNotification builds a builder and
 * shows it under an id, and showNotification chains the two.
 */
package com.ralsavo.sd3prj.security.device;

import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.LCApplication;

/**
 * Builds, posts and cancels the app's notifications: results on the channel RALSAVO_NOTIFY, the
 * foreground services' notification on RALSAVO_SERVICE (both created by LCApplication).
 */
public class NotificationHelper {

    /**
     * Auto-cancel removes the notification once the user taps it and contentIntent fires.
     */
    public static NotificationCompat.Builder createNotification(String title, String text, PendingIntent contentIntent) {
        return new NotificationCompat.Builder(getContext(), "RALSAVO_NOTIFY")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
    }

    /**
     * Only the icon and the app name are set; callers add any text or intent before posting.
     */
    public static NotificationCompat.Builder createServiceNotification() {
        return new NotificationCompat.Builder(getContext(), "RALSAVO_SERVICE")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getContext().getString(R.string.app_name));
    }

    /**
     * Posting again with the same id replaces the notification shown under it, and
     * cancelNotification removes it by that id.
     */
    public static void postNotification(int id, NotificationCompat.Builder builder) {
        NotificationManagerCompat.from(getContext()).notify(id, builder.build());
    }

    public static void showNotification(int id, String title, String text, PendingIntent contentIntent) {
        postNotification(id, createNotification(title, text, contentIntent));
    }

    public static void cancelNotification(int id) {
        NotificationManagerCompat.from(getContext()).cancel(id);
    }

    private static Context getContext() {
        return LCApplication.getInstance().getAppContext();
    }
}
