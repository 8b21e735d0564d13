/*
 * Drawer toggle for MainPremiumActivity. Each time the drawer opens, it forces the drawer
 * indicator on, refreshes the options menu and starts a DrawerItemsLoader with the activity's id
 * arrays, so the status rows reflect the current license and permission state. Closing only
 * refreshes the menu.
 */
package com.ralsavo.sd3prj.security.activity;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The toggle of the drawer on the main premium activity
 */

class PremiumDrawerToggle extends ActionBarDrawerToggle {
    final MainPremiumActivity activity;

    PremiumDrawerToggle(MainPremiumActivity activity, Activity hostActivity, DrawerLayout drawerLayout, Toolbar toolbar, int openResId, int closeResId) {
        super(hostActivity, drawerLayout,toolbar, openResId, closeResId);
        this.activity = activity;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        setDrawerIndicatorEnabled(true);
        activity.supportInvalidateOptionsMenu();
        // The activity is the Context the loader reads strings from, and the loaded rows come back
        // through DrawerListUpdater.
        new DrawerItemsLoader(activity.iconIds,
                activity.titleIds, activity.statusIds, activity.unsetStatusIds, new DrawerListUpdater(this)).execute(activity);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        activity.supportInvalidateOptionsMenu();
    }
}
