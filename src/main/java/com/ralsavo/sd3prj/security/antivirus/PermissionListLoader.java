/*
 * Runs when the permission scan reports: it merges the per-group package lists into one flag array
 * per package, resolves each package's label and icon through the PackageManager, and hands the
 * sorted rows to the callback. A package that appears in several groups still yields a single row.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ralsavo.sd3prj.security.LCApplication;
import com.ralsavo.sd3prj.security.g.PermissionScanListener;
import com.ralsavo.sd3prj.security.item.ItemAppPermission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the scan's packages per permission group (location, data, message, phone) into one row
 * per app, flagged in the same order, sorted by severity.
 */
class PermissionListLoader extends PermissionScanListener {
    private PermissionListCallback callback;

    PermissionListLoader(PermissionListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPermissionsScanned(Map<Integer, ArrayList<String>> result) {
        Map<String, boolean[]> apps = new LinkedHashMap<>();
        for (int group = 0; group < 4; group++) {
            // The result must hold a list for each key 0 to 3. A package listed under groups 0 and
            // 3 ends as {true, false, false, true}.
            for (String packageName : result.get(group)) {
                if (!apps.containsKey(packageName)) {
                    apps.put(packageName, new boolean[4]);
                }
                apps.get(packageName)[group] = true;
            }
        }

        PackageManager packageManager = LCApplication.getInstance().getAppContext().getPackageManager();
        List<ItemAppPermission> permissions = new ArrayList<>();
        for (Map.Entry<String, boolean[]> app : apps.entrySet()) {
            try {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(app.getKey(), 0);
                boolean[] flags = app.getValue();
                permissions.add(new ItemAppPermission(app.getKey(), packageManager.getApplicationLabel(appInfo).toString(),
                        packageManager.getApplicationIcon(appInfo), flags[0], flags[1], flags[2], flags[3]));
            } catch (PackageManager.NameNotFoundException e) {
                // A package the PackageManager cannot find is left out; the remaining packages
                // still load.
                e.printStackTrace();
            }
        }
        Collections.sort(permissions);

        // With no callback, the rows are built and then dropped.
        if (callback != null) {
            callback.onPermissionsLoaded(permissions);
        }
    }
}
