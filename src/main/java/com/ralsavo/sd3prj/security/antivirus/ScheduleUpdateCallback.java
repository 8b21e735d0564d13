/*
 * Handles the answer to an UPDATE ScheduleTask started by ScheduleEditCallback. An empty list
 * means the edit duplicated an existing schedule, so a toast is shown and the in-place changes are
 * undone. Otherwise only the edited row is replaced and redrawn.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.widget.Toast;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.item.ItemAppLockSchedule;

import java.util.List;

class ScheduleUpdateCallback extends ScheduleListCallback {

    final ScheduleEditCallback editCallback;

    ScheduleUpdateCallback(ScheduleEditCallback editCallback) {
        this.editCallback = editCallback;
    }

    @Override
    void onScheduleList(List<ItemAppLockSchedule> scheduleList) {
        if (scheduleList.size() == 0) {
            Toast.makeText(editCallback.owner.fragment.activity,
                    R.string.privacymanager_applock_schedule_list_duplicated,
                    Toast.LENGTH_LONG).show();

            // Roll the edited schedule back to its previous values
            editCallback.schedule.setDays(editCallback.days);
            editCallback.schedule.setFrom(editCallback.from);
            editCallback.schedule.setTo(editCallback.to);
        } else {
            // Only this one position is refreshed, unlike the full reload done by the other list
            // callbacks.
            editCallback.owner.fragment.adapter.replaceSchedule(editCallback.schedule,
                    editCallback.position);
            editCallback.owner.fragment.adapter.notifyItemChanged(editCallback.position);
        }

        // Closes the dialog shown by ScheduleEditCallback in both outcomes.
        editCallback.owner.fragment.hideLoadingDialog();
    }
}
