/*
 * Builds the drawer rows off the main thread and passes them to a callback on the UI thread.
 * doInBackground reads the app-lock entries from the database, the usage-stats and accessibility
 * state, and the current license. It then turns the caller's icon, title and status id arrays into
 * eight ItemDrawer rows. onPostExecute hands the list to the callback if one was given.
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
 * The task which loads the eight drawer rows of the fet main screen (headers at 0 and 5).
 * Each id array must hold at least 8 entries, since entries 0 to 7 are read by index.
 */
class FetDrawerItemsLoader extends AsyncTask<Context, Void, List<ItemDrawer>> {

    private int[] iconIds;
    private int[] titleIds;
    private int[] setStatusIds;
    private int[] unsetStatusIds;
    private DrawerListCallback callback;

    FetDrawerItemsLoader(int[] iconIds, int[] titleIds, int[] setStatusIds, int[] unsetStatusIds, DrawerListCallback callback) {
        this.iconIds = iconIds;
        this.titleIds = titleIds;
        this.setStatusIds = setStatusIds;
        this.unsetStatusIds = unsetStatusIds;
        this.callback = callback;
    }

    @Override
    protected List<ItemDrawer> doInBackground(Context... params) {
        LCRoomDatabase database = LCApplication.getInstance().getDatabase();

        boolean usageStatsGranted = DeviceUtils.hasUsageStatsPermission();
        // App lock counts as set only when at least one app-lock row exists; this query runs on
        // the background thread.
        boolean appLockSet = database.itemAppLockDao().getAll().size() > 0;

        // Index-aligned with the drawer rows; entries 0 to 5 are always true, so only the app lock
        // row (6) and URL filter row (7) can show as unset.
        boolean[] isFunctionSet = new boolean[]{
                true,
                true,
                true,
                true,
                true,
                true,
                usageStatsGranted && appLockSet, // App lock
                DeviceUtils.isAccessibilityServiceEnabled() // URL filter
        };

        // Also index-aligned, with null at the header positions 0 and 5; those entries are never
        // looked up because headers are built separately.
        List<License.LicenseFeature> licenseFeatures = Arrays.asList(
            null, License.LicenseFeature.SCAN_MOBILE_MALWARE, License.LicenseFeature.CONTACTS_MANAGEMENT,
            License.LicenseFeature.PERMISSION_DETECTOR, License.LicenseFeature.FILE_ENCRYPTION, null,
            License.LicenseFeature.APP_LOCK, License.LicenseFeature.URL_FILTER
        );

        // When no license is returned, every non-header row is treated as unlicensed and shows the
        // purchase icon and purchase text.
        License license = License.getLicense();

        List<ItemDrawer> items = new ArrayList<>();

        for (int i = 0; i < 8; i++) {
            ItemDrawer item;

            // Entries 0 and 5 are section headers
            if (i == 0 || i == 5) {
                // Type 0 with zero icon ids marks a header, which carries only its title and no
                // status.
                item = new ItemDrawer(0, 0, 0, params[0].getString(titleIds[i]), null);
            } else {
                boolean licensed = (license != null) && license.isServiceAvailable(licenseFeatures.get(i));
                // A missing license wins over function state. For example, row 6 with app lock
                // licensed, usage stats granted but no locked apps gets the unset icon, while an
                // unlicensed row 6 gets the purchase icon whatever its state.
                int statusIconId = licensed ? (isFunctionSet[i] ? R.mipmap.ic_function_status_set : R.mipmap.ic_function_status_unset) : R.mipmap.ic_function_status_purchase;

                String status = licensed ? (isFunctionSet[i] ? params[0].getString(setStatusIds[i]) : params[0].getString(unsetStatusIds[i])) : params[0].getString(R.string.app_function_status_need_purchase);
                item = new ItemDrawer(1, statusIconId, iconIds[i], params[0].getString(titleIds[i]), status);
            }

            items.add(item);
        }

        return items;
    }

    @Override
    protected void onPostExecute(List<ItemDrawer> items) {
        super.onPostExecute(items);

        // A null callback is allowed and simply discards the loaded list.
        if (callback != null) {
            callback.onItemsLoaded(items);
        }
    }

}
