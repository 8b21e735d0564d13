/*
 * Counts the saved app-lock entries off the main thread. Back on the main thread, if at least one
 * entry exists and usage-stats access is granted, it restarts both the app-lock service and the
 * screen on/off service.
 */
package com.ralsavo.sd3prj.security.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.ralsavo.sd3prj.security.LCApplication;
import com.ralsavo.sd3prj.security.device.DeviceUtils;
import com.ralsavo.sd3prj.security.service.AppLockService;
import com.ralsavo.sd3prj.security.service.ScreenOnOffService;

class AppLockRestoreTask extends AsyncTask<Void, Void, Integer> {
    @Override
    protected Integer doInBackground(Void... params) {
        // Runs on a worker thread because it queries the database. Only the row count is passed
        // on, so an empty table yields 0 and nothing is restarted.
        return LCApplication.getInstance().getDatabase().itemAppLockDao().getAll().size();
    }

    @Override
    protected void onPostExecute(Integer listSize) {
        super.onPostExecute(listSize);
        if (DeviceUtils.hasUsageStatsPermission() && listSize > 0) {
            final Context context = LCApplication.getInstance().getAppContext();

            final Intent lockIntent = new Intent(context, AppLockService.class);
            // Stopping before starting tears the service down so it is created again. From Android
            // O the foreground start is used, which AppLockService satisfies by calling
            // startForeground in its onCreate.
            context.stopService(lockIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(lockIntent);
            } else {
                context.startService(lockIntent);
            }

            final Intent screenIntent = new Intent(context, ScreenOnOffService.class);
            context.stopService(screenIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(screenIntent);
            } else {
                context.startService(screenIntent);
            }
        }
    }
}
