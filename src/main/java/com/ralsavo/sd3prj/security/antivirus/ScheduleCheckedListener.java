/*
 * One instance serves one view holder, and each toggle writes the new state into the adapter's
 * checkedStates map under the row's current position.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.widget.CompoundButton;

/**
 * Records each row's checked state in the adapter, keyed by the holder's adapter position.
 */
class ScheduleCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final AppLockScheduleFragment.ScheduleAdapter.ScheduleViewHolder holder;
    final AppLockScheduleFragment.ScheduleAdapter adapter;

    ScheduleCheckedListener(AppLockScheduleFragment.ScheduleAdapter adapter, AppLockScheduleFragment.ScheduleAdapter.ScheduleViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The position is read when the toggle happens, not when the row is bound, so a holder
        // rebound to another row writes under its new position.
        adapter.checkedStates.put(holder.getAdapterPosition(), isChecked);
    }
}
