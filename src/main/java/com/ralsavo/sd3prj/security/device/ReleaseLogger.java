package com.ralsavo.sd3prj.security.device;

import android.util.Log;

import timber.log.Timber;

/**
 * Log tree of the release build: only warnings and errors reach the system log.
 */
public class ReleaseLogger extends Timber.Tree {

    @Override
    protected boolean isLoggable(String tag, int priority) {
        return priority >= Log.WARN;
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        Log.println(priority, tag == null ? "LCSecurity" : tag, message);
    }
}
