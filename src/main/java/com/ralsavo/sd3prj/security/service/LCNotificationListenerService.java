package com.ralsavo.sd3prj.security.service;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import d.a.b_2;

/**
 * Only logs connection and notification events; it changes nothing.
 */
public class LCNotificationListenerService extends NotificationListenerService {
    @Override
    public void onListenerConnected() {
        b_2.a("Status: onListenerConnected");
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        b_2.a("Status: onNotificationPosted");
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        b_2.a("Status: onNotificationRemoved");
    }
}
