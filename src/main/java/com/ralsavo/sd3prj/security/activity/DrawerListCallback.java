package com.ralsavo.sd3prj.security.activity;

import com.ralsavo.sd3prj.security.item.ItemDrawer;

import java.util.List;

/**
 * Callback for a loaded list of drawer items.
 */

abstract class DrawerListCallback {

    abstract void onItemsLoaded(List<ItemDrawer> items);
}
