/*
 * Brings the anti-theft lock activity to the front from the service. It then posts
 * AntiTheftLockService's static lockRunnable on that service's static handler after 500 ms.
 */
package com.ralsavo.sd3prj.security.service;

import android.content.Intent;

import com.ralsavo.sd3prj.security.activity.AntiTheftLockActivity;

class AntiTheftLockLaunchTask implements Runnable {
    final AntiTheftLockService service;

    AntiTheftLockLaunchTask(AntiTheftLockService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Intent intent = new Intent(service, AntiTheftLockActivity.class);
        // NEW_TASK is needed because the start comes from a Service context. SINGLE_TOP reuses an
        // instance already on top instead of stacking new ones.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_FROM_BACKGROUND
                        | Intent.FLAG_ACTIVITY_NEW_TASK);

        service.startActivity(intent);
        // The handler and lockRunnable are static fields of AntiTheftLockService and must be set
        // before this runs.
        AntiTheftLockService.handler.postDelayed(AntiTheftLockService.lockRunnable, 500);
    }
}
