/*
 * Receives loaded drawer items and swaps them into the activity's drawer adapter. The old entries
 * are cleared first so that repeated loads do not add duplicates, and then the list is refreshed.
 */
package com.ralsavo.sd3prj.security.activity;

import com.ralsavo.sd3prj.security.item.ItemDrawer;

import java.util.List;

class DrawerItemsCallback extends DrawerListCallback {

    final ActivityDrawerToggle outer;

    DrawerItemsCallback(ActivityDrawerToggle outer) {
        this.outer = outer;
    }

    @Override
    void onItemsLoaded(List<ItemDrawer> items) {
        this.outer.activity.drawerAdapter.clearItems();
        this.outer.activity.drawerAdapter.addItems(items);
        this.outer.activity.drawerAdapter.notifyDataSetChanged();
    }
}
