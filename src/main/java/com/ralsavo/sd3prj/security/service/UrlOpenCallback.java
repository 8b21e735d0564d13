/*
 * Receives the URL chosen by the safe browsing task and starts a view of it from the accessibility
 * service. The view is limited to the browser package that showed the original page.
 */
package com.ralsavo.sd3prj.security.service;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.ralsavo.sd3prj.security.urlcheck.SafeBrowsingCallback;

class UrlOpenCallback extends SafeBrowsingCallback {
    final UrlFilterAccessibilityService service;
    final String packageName;

    UrlOpenCallback(UrlFilterAccessibilityService service, String packageName) {
        this.service = service;
        this.packageName = packageName;
    }

    @Override
    public void onResult(String url) {
        // The bad-link page that replaces a blocked URL opens in the browser it came from.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            // setPackage limits resolution to that one browser. If it cannot handle the URL, no
            // chooser appears and the start throws.
            intent.setPackage(packageName);
            intent.putExtra("com.android.browser.application_id", packageName);
            // Required because the start comes from a service context rather than an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
