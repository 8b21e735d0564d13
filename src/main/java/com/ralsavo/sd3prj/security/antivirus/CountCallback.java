package com.ralsavo.sd3prj.security.antivirus;

/**
 * Receives a single count on the main thread once a background count finishes.
 */
abstract class CountCallback {
    abstract void onCountResult(int count);
}
