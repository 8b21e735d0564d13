package com.ralsavo.sd3prj.security.activity;

import android.view.View;

/**
 * The toolbar navigation click listener which acts as the back button
 */

class BackNavigationClickListener implements View.OnClickListener {
    final BackStackListener parent;

    BackNavigationClickListener(BackStackListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        // Call the same onBackPressed function
        parent.activity.onBackPressed();
    }
}
