/*
 * Replaces the drawer rows of MainPremiumActivity with loaded items, reaching the activity through
 * the toggle that started the load.
 */
package com.ralsavo.sd3prj.security.activity;

import com.ralsavo.sd3prj.security.item.ItemDrawer;

import java.util.List;

/**
 * Updates the drawer items of the main premium activity
 */

class DrawerListUpdater extends DrawerListCallback {
    final PremiumDrawerToggle drawerToggle;

    DrawerListUpdater(PremiumDrawerToggle drawerToggle) {
        super();
        this.drawerToggle = drawerToggle;
    }

    @Override
    void onItemsLoaded(List<ItemDrawer> items) {
        // Clearing, adding and then notifying leaves exactly the new rows and makes the list
        // redraw.
        drawerToggle.activity.drawerAdapter.clearItems();
        drawerToggle.activity.drawerAdapter.addItems(items);
        drawerToggle.activity.drawerAdapter.notifyDataSetChanged();
    }
}
