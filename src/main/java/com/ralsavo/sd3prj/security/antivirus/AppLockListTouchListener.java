/*
 * Row touch handler for the app lock list; taps and long presses on a row do nothing, leaving
 * actions to the icon listeners.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.view.View;

class AppLockListTouchListener implements RecyclerTouchListener.RecyclerClickListener {
    final AppLockListFragment owner;

    AppLockListTouchListener(AppLockListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(View view, int position) {
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }
}
