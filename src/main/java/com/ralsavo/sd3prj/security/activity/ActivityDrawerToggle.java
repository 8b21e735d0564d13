/*
 * Ties the navigation drawer's open and close events to the main activity. On each open or close
 * it asks the activity to rebuild its options menu. On open it also starts a background reload of
 * the drawer rows from the activity's id arrays, handing the result to a callback built around
 * this toggle.
 */
package com.ralsavo.sd3prj.security.activity;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

class ActivityDrawerToggle extends ActionBarDrawerToggle {

    final MainFetActivity activity;

    ActivityDrawerToggle(MainFetActivity activity, Activity hostActivity, DrawerLayout drawerLayout, Toolbar toolbar, int open, int close) {
        super(hostActivity, drawerLayout, toolbar, open, close);
        this.activity = activity;
    }

    @Override
    public void onDrawerOpened(View view) {
        super.onDrawerOpened(view);

        // Turns the toolbar drawer indicator on each time the drawer opens.
        setDrawerIndicatorEnabled(true);

        activity.supportInvalidateOptionsMenu();

        // Reload the drawer entries with their current status
        new FetDrawerItemsLoader(activity.iconIds, activity.titleIds, activity.statusIds, activity.unsetStatusIds, new DrawerItemsCallback(this)).execute(activity);
    }

    @Override
    public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        activity.supportInvalidateOptionsMenu();
    }

}
