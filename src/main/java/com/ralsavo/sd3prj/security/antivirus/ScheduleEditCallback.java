/*
 * Writes the dialog's new days, from and to into an existing schedule and sends it to an UPDATE
 * ScheduleTask. It keeps the earlier values and the list position, so ScheduleUpdateCallback can
 * either roll the object back or refresh just that row.
 */
package com.ralsavo.sd3prj.security.antivirus;

import com.ralsavo.sd3prj.security.device.ResultCallback;
import com.ralsavo.sd3prj.security.item.ItemAppLockSchedule;

import java.util.ArrayList;
import java.util.List;

class ScheduleEditCallback extends ResultCallback {

    final ScheduleItemListener owner;
    final ItemAppLockSchedule schedule;
    /**
     * The previous days, from and to are captured before the dialog opened and are read only when
     * the update is refused.
     */
    final List days;
    final int from;
    final int to;
    final int position;

    ScheduleEditCallback(ScheduleItemListener owner, ItemAppLockSchedule schedule, List days,
                         int from, int to, int position) {
        this.owner = owner;
        this.schedule = schedule;
        this.days = days;
        this.from = from;
        this.to = to;
        this.position = position;
    }

    @Override
    public void onResult(Object... result) {
        List<Integer> checkDays = new ArrayList<>();

        boolean[] checkedDays = (boolean[]) result[0];
        for (int i = 0; i < checkedDays.length; i++) {
            if (checkedDays[i]) {
                checkDays.add(i);
            }
        }

        // The schedule object is changed in place before the task runs. A refused update undoes
        // this from the saved fields.
        schedule.setDays(checkDays);
        schedule.setFrom((Integer) result[1]);
        schedule.setTo((Integer) result[2]);

        owner.fragment.showLoadingDialog();

        new ScheduleTask(ScheduleTask.ScheduleOperation.UPDATE, owner.fragment.packageName,
                new ScheduleUpdateCallback(this)).execute(schedule);
    }
}
