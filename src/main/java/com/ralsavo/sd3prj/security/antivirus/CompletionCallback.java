package com.ralsavo.sd3prj.security.antivirus;

/**
 * Listener for notifying the completion of asynchronous task
 */
abstract class CompletionCallback {
    /**
     * Called on the main thread once the background work is done.
     */
    abstract void onComplete();
}
