/*
 * Collects launchable apps on a background thread for the app lock list, marking each as locked
 * when the lock database has a row for its package, and delivers the sorted list to an
 * AppLockListCallback on the main thread.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.ralsavo.sd3prj.security.LCApplication;
import com.ralsavo.sd3prj.security.database.LCRoomDatabase;
import com.ralsavo.sd3prj.security.item.ItemAppLockInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helper task for loading launchable applications
 */
class InstalledAppLoader extends AsyncTask<Void, Void, List<ItemAppLockInfo>> {
    private AppLockListCallback callback;

    InstalledAppLoader(AppLockListCallback callback) {
        this.callback = callback;
    }

    @Override
    protected List<ItemAppLockInfo> doInBackground(Void... voids) {
        List<ItemAppLockInfo> apps = new ArrayList<>();
        Context context = LCApplication.getInstance().getAppContext();
        LCRoomDatabase database = LCApplication.getInstance().getDatabase();

        PackageManager packageManager = context.getPackageManager();
        // Queries activities for the main action with the launcher category, which matches apps
        // that show a launcher icon.
        final Intent main = new Intent(Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_LAUNCHER);

        // List of launcher activities right now
        List<ResolveInfo> allApps = packageManager.queryIntentActivities(main, 0);

        // An app with several launcher activities appears here once per activity.
        for (ResolveInfo installedApp : allApps) {
            String packageName = installedApp.activityInfo.packageName;
            String appName = installedApp.activityInfo.loadLabel(packageManager).toString();
            Drawable icon = installedApp.activityInfo.loadIcon(packageManager);

            // Skip this app itself
            if (packageName.equals(context.getPackageName())) continue;
            // Locked is true when at least one lock row exists for the package. This is one
            // database query per app, run on the background thread.
            ItemAppLockInfo lockInfo = new ItemAppLockInfo(
                    packageName,
                    appName,
                    icon,
                    database.itemAppLockDao().findByPackageName(packageName).size() > 0
            );

            // Skips an entry equal to one already added, as decided by ItemAppLockInfo's equals,
            // so packages with several launcher activities are not listed twice.
            if (!apps.contains(lockInfo))
                apps.add(lockInfo);
        }

        // The order comes from ItemAppLockInfo's own comparison.
        Collections.sort(apps);

        return apps;
    }

    @Override
    protected void onPostExecute(List<ItemAppLockInfo> result) {
        super.onPostExecute(result);

        // Called on the main thread, and only if a callback was given.
        if (null != callback) callback.onAppsLoaded(result);
    }
}
