/*
 * Handles taps on a row's schedule icon using the lock state captured at bind time. For a locked
 * app it replaces the content area with the schedule page for that package, using slide animations
 * and a back-stack entry so back returns to the list. Taps on unlocked rows do nothing, which
 * matches the icon being invisible there.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.item.ItemAppLockInfo;

class ScheduleClickListener implements View.OnClickListener {
    final AppLockListFragment.AppLockAdapter adapter;
    final boolean lock;
    final ItemAppLockInfo info;

    ScheduleClickListener(AppLockListFragment.AppLockAdapter adapter, boolean lock, ItemAppLockInfo info) {
        this.adapter = adapter;
        this.lock = lock;
        this.info = info;
    }

    @Override
    public void onClick(View view) {
        if (lock) { // only open schedule page for locked app
            // The fragment manager is reached through the adapter's enclosing list fragment.
            FragmentTransaction fragmentTransaction = adapter.fragment.fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            // The package name is the only value handed to the schedule page.
            fragmentTransaction.replace(R.id.fl_content, AppLockScheduleFragment.newInstance(info.getPackageName()), AppLockScheduleFragment.class.getSimpleName());
            fragmentTransaction.addToBackStack(AppLockScheduleFragment.class.getSimpleName());
            fragmentTransaction.commit();
        }
    }
}
