/*
 * Replaces every row of the fragment's schedule adapter with the delivered list, redraws the whole
 * list and hides the loading dialog.
 */
package com.ralsavo.sd3prj.security.antivirus;

import com.ralsavo.sd3prj.security.item.ItemAppLockSchedule;

import java.util.List;

class ScheduleRestoreCallback extends ScheduleListCallback {

    final AppLockScheduleFragment fragment;

    ScheduleRestoreCallback(AppLockScheduleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    void onScheduleList(List<ItemAppLockSchedule> scheduleList) {
        // Clearing first keeps rows from piling up across deliveries.
        fragment.adapter.clearSchedules();
        fragment.adapter.addSchedules(scheduleList);
        fragment.adapter.notifyDataSetChanged();

        fragment.hideLoadingDialog();
    }
}
