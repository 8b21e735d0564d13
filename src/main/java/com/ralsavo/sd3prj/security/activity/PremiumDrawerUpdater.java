/*
 * Refreshes the drawer rows of MainPremiumActivity with loaded items, holding the activity
 * directly instead of going through the toggle.
 */
package com.ralsavo.sd3prj.security.activity;

import com.ralsavo.sd3prj.security.item.ItemDrawer;

import java.util.List;

/**
 * Updates the drawer items of the main premium activity
 */

class PremiumDrawerUpdater extends DrawerListCallback {
    final MainPremiumActivity activity;

    PremiumDrawerUpdater(MainPremiumActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    void onItemsLoaded(List<ItemDrawer> items) {
        // Clear, add, then notify, so the list shows exactly the new rows.
        activity.drawerAdapter.clearItems();
        activity.drawerAdapter.addItems(items);
        activity.drawerAdapter.notifyDataSetChanged();
    }
}
