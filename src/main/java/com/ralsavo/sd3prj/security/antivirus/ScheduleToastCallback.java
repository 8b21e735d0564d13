/*
 * Handles the answer to an ADD ScheduleTask. An empty list is treated as a duplicate schedule and
 * only shows a toast; otherwise the adapter is refilled from the list.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.widget.Toast;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.item.ItemAppLockSchedule;

import java.util.List;

class ScheduleToastCallback extends ScheduleListCallback {

    final ScheduleAddCallback addCallback;

    ScheduleToastCallback(ScheduleAddCallback addCallback) {
        this.addCallback = addCallback;
    }

    @Override
    void onScheduleList(List<ItemAppLockSchedule> scheduleList) {
        if (scheduleList.size() == 0) {
            Toast.makeText(addCallback.fragment.activity,
                    R.string.privacymanager_applock_schedule_list_duplicated,
                    Toast.LENGTH_LONG).show();
        } else {
            addCallback.fragment.adapter.clearSchedules();
            addCallback.fragment.adapter.addSchedules(scheduleList);
            addCallback.fragment.adapter.notifyDataSetChanged();
        }

        // This runs in both branches, so the loading dialog shown by ScheduleAddCallback always
        // closes.
        addCallback.fragment.hideLoadingDialog();
    }
}
