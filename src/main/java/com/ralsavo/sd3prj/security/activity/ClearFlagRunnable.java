package com.ralsavo.sd3prj.security.activity;

/**
 * Resets the pending flag of the main free activity
 */

class ClearFlagRunnable implements Runnable {
    final MainFreeActivity activity;

    ClearFlagRunnable(MainFreeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.exitPending = false;
    }
}
