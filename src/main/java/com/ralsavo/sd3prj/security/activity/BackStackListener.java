/*
 * Swaps the toolbar button of MainPremiumActivity as fragments are pushed and popped. With any
 * back stack entry, the drawer indicator is off and the navigation click calls the activity's
 * onBackPressed. With an empty stack, the drawer indicator is back on.
 */
package com.ralsavo.sd3prj.security.activity;

import androidx.fragment.app.FragmentManager;

import timber.log.Timber;
/**
 * Listen to the state change of back stack
 */

class BackStackListener implements FragmentManager.OnBackStackChangedListener {
    final MainPremiumActivity activity;

    BackStackListener(MainPremiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackStackChanged() {
        Timber.d("Status: onBackStackChanged  = %d", activity.fragmentManager.getBackStackEntryCount());
        // For example, pushing one fragment gives a count of 1 and a back arrow, and popping it
        // gives 0 and the drawer icon again.
        if (activity.fragmentManager.getBackStackEntryCount() > 0) {
            activity.drawerToggle.setDrawerIndicatorEnabled(false);
            activity.drawerToggle.setToolbarNavigationClickListener(new BackNavigationClickListener(this));
        }
        else {
            activity.drawerToggle.setDrawerIndicatorEnabled(true);
            activity.drawerToggle.setToolbarNavigationClickListener(activity.drawerToggle.getToolbarNavigationClickListener());
        }
    }
}
