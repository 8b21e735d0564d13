package com.ralsavo.sd3prj.security.antivirus;

import android.widget.CompoundButton;

/**
 * Records each row's checked state in the adapter, keyed by the holder's adapter position.
 */
class CategoryCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final AppLockScheduleFragment.ScheduleAdapter.ScheduleViewHolder item;
    final AppLockScheduleFragment.ScheduleAdapter adapter;

    CategoryCheckedListener(AppLockScheduleFragment.ScheduleAdapter adapter, AppLockScheduleFragment.ScheduleAdapter.ScheduleViewHolder item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        adapter.checkedStates.put(item.getAdapterPosition(), isChecked);
    }
}
