/*
 * Opens the URL returned by the safe browsing check in a browser belonging to the observer's
 * history source. It tries each package name in order on one reused intent and stops at the first
 * start that succeeds.
 */
package com.ralsavo.sd3prj.security.service;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.ralsavo.sd3prj.security.LCApplication;
import com.ralsavo.sd3prj.security.urlcheck.SafeBrowsingCallback;

import timber.log.Timber;
class ContentObserverUrlOpener  extends SafeBrowsingCallback {
    final BrowserHistoryObserver observer;

    ContentObserverUrlOpener(BrowserHistoryObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onResult(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // try each known browser package until one can open the URL
        for (String packageName : observer.source.getPackageNames()) {
            try {
                intent.setPackage(packageName);
                // Browsers read this extra to reuse the window opened for that id. Here the id is
                // the browser's own package.
                intent.putExtra("com.android.browser.application_id", packageName);
                // Needed because the start goes through the application context rather than an
                // activity. Adding the flag again on later attempts has no further effect.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LCApplication.getInstance().getAppContext().startActivity(intent);
                // Stops after the first successful start, so later packages are not tried.
                break;
            } catch (ActivityNotFoundException e) {
                // A browser that is not installed is logged and skipped. If no package resolves,
                // nothing opens and no error reaches the caller.
                Timber.e("Error: ActivityNotFoundException = %s", packageName);
            }
        }
    }
}
