package com.ralsavo.sd3prj.security.antivirus;

import android.view.View;

import com.ralsavo.sd3prj.security.item.ItemAppLock;
import com.ralsavo.sd3prj.security.item.ItemAppLockInfo;

/**
 * The lock state is captured when the row is bound. A click applies the opposite state to the
 * app's package, and the toggle task then flips the row.
 */
class AppLockIconClickListener implements View.OnClickListener {
    final AppLockListFragment.AppLockAdapter adapter;
    final boolean lock;
    final ItemAppLockInfo info;
    final AppLockListFragment.AppLockAdapter.AppLockViewHolder viewHolder;

    AppLockIconClickListener(AppLockListFragment.AppLockAdapter adapter, boolean lock, ItemAppLockInfo info, AppLockListFragment.AppLockAdapter.AppLockViewHolder viewHolder) {
        this.adapter = adapter;
        this.lock = lock;
        this.info = info;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        new AppLockUpdateTask(!lock, new AppLockToggledCallback(this)).execute(new ItemAppLock(info.getPackageName()));
    }
}
