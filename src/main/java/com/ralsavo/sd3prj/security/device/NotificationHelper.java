package com.ralsavo.sd3prj.security.device;

import androidx.core.app.NotificationCompat;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.LCApplication;

/**
 * Notifications of the app's services, on the channels LCApplication creates.
 */
public class NotificationHelper {

    /**
     * The ongoing notification a foreground service shows (channel RALSAVO_SERVICE).
     */
    public static NotificationCompat.Builder createServiceNotification() {
        android.content.Context context = LCApplication.getInstance().getAppContext();
        return new NotificationCompat.Builder(context, "RALSAVO_SERVICE")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setOngoing(true);
    }
}
