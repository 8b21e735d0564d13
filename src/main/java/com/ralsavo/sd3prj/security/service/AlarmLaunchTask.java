/*
 * Launches the alarm activity and schedules the next launch, forming a loop that runs every 500
 * ms. The loop continues until MyLocationAlarmService removes the pending callback.
 */
package com.ralsavo.sd3prj.security.service;

import android.content.Intent;

import com.ralsavo.sd3prj.security.activity.MyLocationAlarmActivity;

class AlarmLaunchTask implements Runnable {
    final MyLocationAlarmService service;

    AlarmLaunchTask(MyLocationAlarmService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Intent intent = new Intent(service, MyLocationAlarmActivity.class);
        // Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK. SINGLE_TOP
        // reuses the activity when it is already on top, so repeated runs do not stack copies.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_FROM_BACKGROUND
                        | Intent.FLAG_ACTIVITY_NEW_TASK);

        service.startActivity(intent);
        // Both fields are static and set in MyLocationAlarmService.onCreate, so this must not run
        // before that.
        MyLocationAlarmService.handler.postDelayed(MyLocationAlarmService.alarmRunnable, 500);
    }
}
