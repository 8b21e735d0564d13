/*
 * Runnable whose only effect is resetting the activity's exitPending flag to false, so the next
 * check of that flag starts over.
 */
package com.ralsavo.sd3prj.security.activity;

class ClearBusyFlagTask implements Runnable {

    final MainFetActivity activity;

    ClearBusyFlagTask(MainFetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.exitPending = false;
    }

}
