/*
 * Builds the five status rows of the premium drawer on a background thread and hands them to a
 * callback on the main thread. Each row pairs a licensed feature with whether that feature is
 * configured. Features the license doesn't cover get the purchase icon and text; covered ones get
 * the set or unset icon and string. The caller passes one Context to execute, and four id arrays
 * of at least five entries each, ordered like the feature list.
 */
package com.ralsavo.sd3prj.security.activity;

import android.content.Context;
import android.os.AsyncTask;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.LCApplication;
import com.ralsavo.sd3prj.security.credential.License;
import com.ralsavo.sd3prj.security.database.LCRoomDatabase;
import com.ralsavo.sd3prj.security.device.DeviceUtils;
import com.ralsavo.sd3prj.security.item.ItemDrawer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The task which loads the drawer items
 */

class DrawerItemsLoader extends AsyncTask<Context, Void, List<ItemDrawer>> {
    private int[] iconIds;
    private int[] titleIds;
    private int[] statusSetIds;
    private int[] statusUnsetIds;
    private DrawerListCallback callback;

    DrawerItemsLoader(int[] iconIds, int[] titleIds, int[] statusSetIds, int[] statusUnsetIds, DrawerListCallback callback) {
        this.iconIds = iconIds;
        this.titleIds = titleIds;
        this.statusSetIds = statusSetIds;
        this.statusUnsetIds = statusUnsetIds;
        this.callback = callback;
    }

    @Override
    protected List<ItemDrawer> doInBackground(Context... params) {
        List<ItemDrawer> items = new ArrayList<>();
        // Get all properties at the first point
        LCRoomDatabase database = LCApplication.getInstance().getDatabase();
        boolean hasUsageStatsPermission = DeviceUtils.hasUsageStatsPermission();
        int appLockCount = database.itemAppLockDao().getAll().size();
        // Index i matches licenseFeatures.get(i) and the id arrays. Entries 0 to 2 always count as
        // set. APP_LOCK needs usage-stats permission and at least one stored app lock entry, and
        // URL_FILTER needs the accessibility service enabled.
        boolean[] isFunctionSet = {true, true, true,
                hasUsageStatsPermission && appLockCount > 0, DeviceUtils.isAccessibilityServiceEnabled()};
        List<License.LicenseFeature> licenseFeatures = Arrays.asList
                (License.LicenseFeature.SCAN_MOBILE_MALWARE, License.LicenseFeature.PERMISSION_DETECTOR,
                        License.LicenseFeature.FILE_ENCRYPTION, License.LicenseFeature.APP_LOCK,
                        License.LicenseFeature.URL_FILTER);
        License license = License.getLicense();
        for (int i = 0; i < 5; i++) {
            // A null license makes every feature count as not purchased. For example, APP_LOCK
            // licensed with the permission granted but no locked apps gives the unset icon and
            // statusUnsetIds[3].
            boolean isPurchased = (license != null && license.isServiceAvailable(licenseFeatures.get(i)));
            int statusIconId = isPurchased ? (isFunctionSet[i] ?
                    R.mipmap.ic_function_status_set : R.mipmap.ic_function_status_unset)
                    : R.mipmap.ic_function_status_purchase;
            String statusString = isPurchased ? (isFunctionSet[i] ?
                    params[0].getString(statusSetIds[i]) : params[0].getString(statusUnsetIds[i]))
                    : params[0].getString(R.string.app_function_status_need_purchase);
            items.add(new ItemDrawer(1, statusIconId, iconIds[i],
                    params[0].getString(titleIds[i]), statusString));
        }
        return items;
    }

    @Override
    protected void onPostExecute(List<ItemDrawer> result) {
        super.onPostExecute(result);
        // Runs on the main thread; with no callback the built rows are simply dropped.
        if (callback != null) {
            callback.onItemsLoaded(result);
        }
    }
}
