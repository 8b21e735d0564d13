/*
 * Switches the toolbar navigation button between drawer mode and back mode as the fragment back
 * stack changes. With one or more entries, the drawer indicator is turned off and a new
 * BackClickListener makes the button act as back. With no entries, the drawer indicator is turned
 * on again.
 */
package com.ralsavo.sd3prj.security.activity;

import androidx.fragment.app.FragmentManager;

import timber.log.Timber;
class BackStackChangedListener implements FragmentManager.OnBackStackChangedListener {
    final MainFetActivity activity;

    BackStackChangedListener(MainFetActivity mainFetActivity) {
        this.activity = mainFetActivity;
    }

    @Override
    public void onBackStackChanged() {
        Timber.d("Status: onBackStackChanged  = %d", this.activity.fragmentManager.getBackStackEntryCount());
        if (this.activity.fragmentManager.getBackStackEntryCount() > 0) {
            this.activity.drawerToggle.setDrawerIndicatorEnabled(false);
            this.activity.drawerToggle.setToolbarNavigationClickListener(new BackClickListener(this));
            return;
        }
        this.activity.drawerToggle.setDrawerIndicatorEnabled(true);
        this.activity.drawerToggle.setToolbarNavigationClickListener(this.activity.drawerToggle.getToolbarNavigationClickListener());
    }
}
