/*
 * Click handler for one weekday button in the schedule dialog. It flips that day's flag in a
 * boolean array it shares with ScheduleDialogTask, and reverts the flip when no day would remain
 * selected. It then styles the button from the flag: a blue circle with white text when set, or a
 * gray circle with the disabled text color when clear.
 */
package com.ralsavo.sd3prj.security.device;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralsavo.sd3prj.antivirus.free.R;

class DayToggleListener implements View.OnClickListener {
    /**
     * Shared with the dialog and indexed by dayView's Integer tag, so the tag must be set and lie
     * within the array.
     */
    final boolean[] selectedDays;
    final TextView dayView;
    final ScheduleDialogTask owner;

    DayToggleListener(ScheduleDialogTask owner, boolean[] selectedDays, TextView dayView) {
        this.owner = owner;
        this.selectedDays = selectedDays;
        this.dayView = dayView;
    }

    @Override
    public void onClick(View v) {
        this.selectedDays[(Integer) this.dayView.getTag()] = !this.selectedDays[(Integer) this.dayView.getTag()];
        boolean noneSelected = true;
        for (boolean isSelected : this.selectedDays) {
            if (isSelected) {
                noneSelected = false;
                break;
            }
        }
        // At least one day must stay selected: undo the toggle otherwise
        if (noneSelected) {
            this.selectedDays[(Integer) this.dayView.getTag()] = !this.selectedDays[(Integer) this.dayView.getTag()];
        }
        if (!this.selectedDays[(Integer) this.dayView.getTag()]) {
            this.selectedDays[(Integer) this.dayView.getTag()] = false;
            v.setBackgroundResource(R.mipmap.ic_circle_gray);
            ((TextView) v).setTextColor(ContextCompat.getColor(this.owner.activity, R.color.color_text_disable));
            return;
        }
        this.selectedDays[(Integer) this.dayView.getTag()] = true;
        v.setBackgroundResource(R.mipmap.ic_circle_blue);
        ((TextView) v).setTextColor(Color.WHITE);
    }
}
