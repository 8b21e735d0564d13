/*
 * Turns the day and time choices from the schedule dialog into a new ItemAppLockSchedule for the
 * fragment's package. It then runs an ADD ScheduleTask, whose list reply goes to
 * ScheduleToastCallback.
 */
package com.ralsavo.sd3prj.security.antivirus;

import com.ralsavo.sd3prj.security.device.ResultCallback;
import com.ralsavo.sd3prj.security.item.ItemAppLockSchedule;

import java.util.ArrayList;
import java.util.List;

class ScheduleAddCallback extends ResultCallback {

    final AppLockScheduleFragment fragment;

    ScheduleAddCallback(AppLockScheduleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Object... result) {
        List<Integer> checkDays = new ArrayList<>();

        // result[0] holds one flag per day index, and result[1] and result[2] hold the from and to
        // values. For example, flags {false, true, false, true} give days [1, 3].
        boolean[] checkedDays = (boolean[]) result[0];
        for (int i = 0; i < checkedDays.length; i++) {
            if (checkedDays[i]) {
                checkDays.add(i);
            }
        }

        // ScheduleToastCallback hides this dialog once the task answers.
        fragment.showLoadingDialog();

        new ScheduleTask(ScheduleTask.ScheduleOperation.ADD, fragment.packageName, new ScheduleToastCallback
                (this)).
                execute(new ItemAppLockSchedule(checkDays, (Integer) result[1], (Integer) result[2],
                        fragment.packageName));
    }
}
