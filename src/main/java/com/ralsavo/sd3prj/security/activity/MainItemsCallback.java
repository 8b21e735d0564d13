/*
 * Replaces the whole content of the activity's drawer adapter with a freshly loaded list. Clearing
 * first keeps repeated loads from stacking duplicate rows, and the change notification makes the
 * list redraw.
 */
package com.ralsavo.sd3prj.security.activity;

import com.ralsavo.sd3prj.security.item.ItemDrawer;

import java.util.List;

class MainItemsCallback extends DrawerListCallback {

    final MainFetActivity activity;

    MainItemsCallback(MainFetActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    void onItemsLoaded(List<ItemDrawer> items) {
        activity.drawerAdapter.clearItems();

        activity.drawerAdapter.addItems(items);
        activity.drawerAdapter.notifyDataSetChanged();
    }
}
