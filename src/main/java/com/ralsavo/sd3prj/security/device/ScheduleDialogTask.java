/*
 * Builds and shows the app-lock schedule dialog from preset days and from/to times given in
 * minutes of the day. The seven day views share one selectedDays array through their toggle
 * listeners. The two time texts are filled here and later read back by toMinutes, which
 * TimeClickListener also uses to open its picker. On OK the callback gets the array and both times
 * as minutes, and the built dialog is kept in DialogHelper.dialog.
 */
package com.ralsavo.sd3prj.security.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsavo.sd3prj.antivirus.free.R;

import java.util.List;

/**
 * Must run on the UI thread: shows the schedule dialog with the seven day circles and the from
 * and to times; OK hands (boolean[] days, Integer from, Integer to) to the callback.
 */
final class ScheduleDialogTask implements Runnable {
    final Activity activity;
    final List<Integer> days;
    final int from;
    final int to;
    final ResultCallback callback;

    ScheduleDialogTask(Activity activity, List<Integer> days, int from, int to, ResultCallback callback) {
        this.activity = activity;
        this.days = days;
        this.from = from;
        this.to = to;
        this.callback = callback;
    }

    @Override
    public void run() {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_app_lock_schedule, null);
        LinearLayout week = view.findViewById(R.id.ll_week);
        String[] weekAbbrs = activity.getResources().getStringArray(R.array.Week_Abbr);
        // Shared with every day's listener and handed to the callback as is, indexed 0 to 6 in the
        // order of Week_Abbr.
        final boolean[] selectedDays = new boolean[7];
        for (int i = 0; i < 7; i++) {
            TextView dayView = new TextView(activity);
            dayView.setText(weekAbbrs[i]);
            dayView.setGravity(Gravity.CENTER);
            dayView.setTag(i);
            dayView.setOnClickListener(new DayToggleListener(this, selectedDays, dayView));
            // Width 0 with weight 1 splits the row evenly among the seven days.
            week.addView(dayView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            // A click toggles the day and paints it, so the preset days are clicked on once
            if (days.contains(i)) {
                dayView.performClick();
            } else {
                dayView.setBackgroundResource(R.mipmap.ic_circle_gray);
            }
        }

        final TextView fromView = view.findViewById(R.id.tv_from);
        final TextView toView = view.findViewById(R.id.tv_to);
        TimeClickListener fromListener = new TimeClickListener(this, fromView);
        TimeClickListener toListener = new TimeClickListener(this, toView);
        // Each text must be filled before any click or OK, since toMinutes parses it; 570 minutes
        // gives hour 9, minute 30.
        new TimeTextListener(fromListener).onTimeSet(null, from / 60, from % 60);
        new TimeTextListener(toListener).onTimeSet(null, to / 60, to % 60);
        fromView.setOnClickListener(fromListener);
        toView.setOnClickListener(toListener);

        DialogHelper.dialog = new AlertDialog.Builder(activity).setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no callback, OK only closes the dialog.
                        if (callback != null) {
                            callback.onResult(selectedDays, toMinutes(fromView), toMinutes(toView));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        DialogHelper.dialog.show();
    }

    /**
     * Reads a time shown as "h:mm AM" or "h:mm PM" back as minutes of the day.
     */
    Integer toMinutes(TextView timeView) {
        // "9:30 PM" splits on the colon and the space into 9, 30 and PM; PM with an hour below 12
        // adds 12, giving 21 * 60 + 30 = 1290, while "12:15 PM" stays at 735.
        String[] parts = timeView.getText().toString().split("[: ]");
        int hour = Integer.parseInt(parts[0]);
        if (parts[2].equals(activity.getString(R.string.time_pm)) && hour < 12) {
            hour += 12;
        }
        return hour * 60 + Integer.parseInt(parts[1]);
    }
}
