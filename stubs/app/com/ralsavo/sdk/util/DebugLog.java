/*
 * Stand-in for the maker's scan SDK com.ralsavo.sdk.util (not the real SDK): the debug log the
 * signature updater calls between its steps (its messages are built beside the call, not passed).
 */
package com.ralsavo.sdk.util;

import android.util.Log;

public final class DebugLog {

    private DebugLog() {
    }

    public static void log() {
        if (Log.isLoggable("RalsaVoSDK", Log.DEBUG)) {
            Log.d("RalsaVoSDK", "signature update step");
        }
    }
}
