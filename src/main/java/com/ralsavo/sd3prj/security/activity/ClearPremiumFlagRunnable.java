package com.ralsavo.sd3prj.security.activity;

/**
 * Resets the pending flag of the main premium activity
 */

class ClearPremiumFlagRunnable implements Runnable {
    final MainPremiumActivity activity;

    ClearPremiumFlagRunnable(MainPremiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.exitPending = false;
    }
}
