/*
 * Forwards a toolbar navigation click to the activity's onBackPressed, reaching the activity
 * through the back stack listener that created it.
 */
package com.ralsavo.sd3prj.security.activity;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final BackStackChangedListener owner;

    BackClickListener(BackStackChangedListener backStackChangedListener) {
        owner = backStackChangedListener;
    }

    @Override
    public void onClick(View v) {
        owner.activity.onBackPressed();
    }
}
