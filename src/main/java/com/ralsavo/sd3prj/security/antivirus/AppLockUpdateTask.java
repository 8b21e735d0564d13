package com.ralsavo.sd3prj.security.antivirus;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.ralsavo.sd3prj.security.LCApplication;
import com.ralsavo.sd3prj.security.database.LCRoomDatabase;
import com.ralsavo.sd3prj.security.item.ItemAppLock;
import com.ralsavo.sd3prj.security.service.AppLockService;
import com.ralsavo.sd3prj.security.service.ScreenOnOffService;

/**
 * Helper task for updating the lock state of the specified application
 */
class AppLockUpdateTask extends AsyncTask<ItemAppLock, Void, Void> {
    private boolean enable;
    private CompletionCallback callback;

    AppLockUpdateTask(boolean enable, CompletionCallback callback) {
        this.enable = enable;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(ItemAppLock... apps) {
        Context context = LCApplication.getInstance().getAppContext();
        LCRoomDatabase database = LCApplication.getInstance().getDatabase();

        // Insert or delete the lock entries depending on the applock state
        if (enable)
            database.itemAppLockDao().insert(apps);
        else
            database.itemAppLockDao().delete(apps);

        // Check for the total number of locked apps and decide to stop or restart the services
        int size = database.itemAppLockDao().getAll().size();
        // With no locked apps left both services are stopped.
        if (size == 0) {
            context.stopService(new Intent(context, AppLockService.class));
            context.stopService(new Intent(context, ScreenOnOffService.class));
        } else if (size == 1) {
            // Restart both of the services
            Intent servicesIntent = new Intent(context, AppLockService.class);
            // Stopping first makes startService begin a fresh run instead of only delivering a new
            // start command.
            context.stopService(servicesIntent);
            context.startService(servicesIntent);
            servicesIntent = new Intent(context, ScreenOnOffService.class);
            context.stopService(servicesIntent);
            context.startService(servicesIntent);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Runs on the main thread after the database work; a null callback is skipped.
        if (null != callback) callback.onComplete();
    }
}
