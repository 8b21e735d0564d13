package com.ralsavo.sd3prj.security.urlcheck;

/**
 * Receives, on the main thread, the page to open in place of a URL that the check blocked.
 */
public abstract class SafeBrowsingCallback {

    public abstract void onResult(String url);
}
