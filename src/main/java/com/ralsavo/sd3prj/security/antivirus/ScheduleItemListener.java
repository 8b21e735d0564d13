/*
 * Opens the multiple-choice day and time dialog for the tapped schedule, prefilled with its
 * current values, and sends the answer to a ScheduleEditCallback.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.view.View;

import com.ralsavo.sd3prj.security.device.DialogHelper;
import com.ralsavo.sd3prj.security.item.ItemAppLockSchedule;

import java.util.List;

class ScheduleItemListener implements RecyclerTouchListener.RecyclerClickListener {

    final AppLockScheduleFragment fragment;

    ScheduleItemListener(AppLockScheduleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, int position) {
        ItemAppLockSchedule schedule = fragment.adapter.schedules.get(position);

        // These values are read before any edit so the callback can restore them on refusal. The
        // position is passed so only that row is redrawn.
        List days = schedule.getDays();
        int from = schedule.getFrom();
        int to = schedule.getTo();

        DialogHelper.showMultiChoice(fragment.activity,
                schedule.getDays(),
                schedule.getFrom(),
                schedule.getTo(),
                new ScheduleEditCallback(this, schedule, days, from, to, position));
    }

    /**
     * Long presses do nothing.
     */
    @Override
    public void onItemLongClick(View view, int position) {

    }
}
