/*
 * Shows the lock screen for the app that came to the foreground. A usable cached license launches
 * it at once. Otherwise a network check runs on the thread pool, and its callback launches only if
 * that check succeeds.
 */
package com.ralsavo.sd3prj.security.service;

import android.os.AsyncTask;

import com.ralsavo.sd3prj.security.credential.License;
import com.ralsavo.sd3prj.security.credential.NetworkCheckTask;
import com.ralsavo.sd3prj.security.g.ForegroundAppListener;

class AppLockCallback extends ForegroundAppListener {
    final AppLockService service;

    AppLockCallback(AppLockService service) {
        this.service = service;
    }

    @Override
    public void onForegroundAppChanged(String path) {
        License license = License.getLicense();
        // A null license and an expired license both take the network path. The path travels with
        // the callback so the lock shows for the same app.
        if ((license == null) || license.isExpired()) {
            new NetworkCheckTask(new AppLockLicenseCallback(this, path)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            service.launchLockScreen(path);
        }
    }
}
