/*
 * Logs each incoming push message with its sender, notification body and data. Each new
 * registration token is stored under SpfsFcmId in SpfsCategory; messages themselves are only
 * logged.
 */
package com.ralsavo.sd3prj.security.service;

import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import timber.log.Timber;
public class LCFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Timber.d("Status: onMessageReceived with from = %s\nmessage = %s\ndata = %s",
                remoteMessage.getFrom(),
                remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null,
                remoteMessage.getData());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Timber.d("Status: onNewToken = %s", token);
        PrefsHelper.putString("SpfsFcmId", token, "SpfsCategory");
    }
}
