/*
 * Delivers a finished load to the list fragment: it clears the adapter, appends the new apps,
 * redraws the whole list and hides the loading dialog.
 */
package com.ralsavo.sd3prj.security.antivirus;

import com.ralsavo.sd3prj.security.item.ItemAppLockInfo;

import java.util.List;

class AppLockListLoadCallback extends AppLockListCallback {
    final AppLockListFragment owner;

    AppLockListLoadCallback(AppLockListFragment owner) {
        this.owner = owner;
    }

    @Override
    void onAppsLoaded(List<ItemAppLockInfo> apps) {
        // Clearing first matters because addApps appends; each resume reloads the list.
        owner.adapter.clearApps();
        owner.adapter.addApps(apps);
        owner.adapter.notifyDataSetChanged();

        owner.hideLoadingDialog();
    }
}
