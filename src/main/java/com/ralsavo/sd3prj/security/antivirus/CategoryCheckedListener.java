package com.ralsavo.sd3prj.security.antivirus;

import android.widget.CompoundButton;

/**
 * Records each row's checked state in the adapter, keyed by the value the holder returns from f().
 */
class CategoryCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final ScheduleViewHolder item;
    final ScheduleAdapter adapter;

    CategoryCheckedListener(ScheduleAdapter adapter, ScheduleViewHolder item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        adapter.checkedStates.put(item.f(), isChecked);
    }
}
