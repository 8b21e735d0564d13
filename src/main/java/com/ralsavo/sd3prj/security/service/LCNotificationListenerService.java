/*
 * Notification listener that only logs when it connects and when notifications are posted or
 * removed; the notifications themselves are neither read nor changed.
 */
package com.ralsavo.sd3prj.security.service;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import timber.log.Timber;
public class LCNotificationListenerService extends NotificationListenerService {
    @Override
    public void onListenerConnected() {
        Timber.d("Status: onListenerConnected");
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Timber.d("Status: onNotificationPosted");
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Timber.d("Status: onNotificationRemoved");
    }
}
