/*
 * Posts an expiry notification chosen by the int extra "type": 1 posts the scan message and 2
 * posts the update message. A missing extra, 0 or any other value posts nothing. Tapping the
 * notification opens FrontActivity with NEW_TASK and CLEAR_TOP.
 */
package com.ralsavo.sd3prj.antivirus.free.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.antivirus.free.activity.FrontActivity;
import com.ralsavo.sd3prj.antivirus.free.util.NotificationHelper;

/**
 * Service assigned to handle notification when expired
 */
public class NotificationExpiredService extends Service {
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {	
		if (intent != null) {
			int type = intent.getIntExtra("type", 0);
			if (type == 0) {
				// do nothing
			} else {
				Intent startIntent = new Intent(this, FrontActivity.class);
				startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				if (type == 1) { // scan
					String message = getString(R.string.notification_scan_expired_message);
					
					// The scan case uses 100 and the update case 95 as both the request code and
					// the notification id. A repeat of one type replaces its own notification and
					// leaves the other in place.
					PendingIntent resultIntent = PendingIntent.getActivity(this, 100, startIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					NotificationHelper.showNotification(getApplicationContext(), getString(R.string.app_name), message, System.currentTimeMillis(), resultIntent, 100);
				} else if (type == 2) { // update
					String message = getString(R.string.notification_update_expired_message);
					PendingIntent resultIntent = PendingIntent.getActivity(this, 95, startIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					NotificationHelper.showNotification(getApplicationContext(), getString(R.string.app_name), message, System.currentTimeMillis(), resultIntent, 95);
				}
			}
		}
		// On a restart with a null intent, the null check means nothing is posted.
		return super.onStartCommand(intent, flags, startId);
	}
}
