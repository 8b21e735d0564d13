/*
 * Watches browser windows through accessibility events and sends newly shown URLs to a safe
 * browsing check. Text-change events record their time. Content changes more than 500 ms after the
 * last edit read the source node's text as a candidate URL. A candidate that passes the format and
 * repeat filters either goes straight to checkUrl or first through a network credential check.
 * checkUrl confirms the URL filter license, records the URL and starts the check, whose callback
 * opens its result in the same browser.
 */
package com.ralsavo.sd3prj.security.service;

import android.accessibilityservice.AccessibilityService;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.ralsavo.sd3prj.security.credential.License;
import com.ralsavo.sd3prj.security.credential.NetworkCheckTask;
import com.ralsavo.sd3prj.security.urlcheck.SafeBrowsingTask;

import timber.log.Timber;
/**
 * Accessibility service that checks URLs shown by browsers
 */
public class UrlFilterAccessibilityService extends AccessibilityService {
    /**
     * Time of the last text-change event, in the event clock. Used to ignore content changes while
     * the user is typing.
     */
    private long lastEventTime = 0L;
    /**
     * Set only in checkUrl, so a URL that fails the license test can be offered again later.
     */
    private String lastUrl;

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        int eventType = accessibilityEvent.getEventType();
        switch (eventType) {
            case AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED:
                lastEventTime = accessibilityEvent.getEventTime();
                break;

            // URL changed
            case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
                // Math.abs also covers events that arrive out of order. For example, an edit at
                // 1000 ms and a change at 1300 ms is skipped, while a change at 1600 ms is
                // handled.
                if (Math.abs(accessibilityEvent.getEventTime() - lastEventTime) > 500L) {
                    AccessibilityNodeInfo nodeInfo = accessibilityEvent.getSource();
                    if (nodeInfo != null) {
                        String packageName = String.valueOf(accessibilityEvent.getPackageName());
                        // String.valueOf turns null text into the word null, which the
                        // equalsIgnoreCase test below rejects.
                        String url = String.valueOf(nodeInfo.getText());
                        // Skips empty values, text that is not a web URL, anything containing
                        // localhost, and a repeat of lastUrl.
                        if (TextUtils.isEmpty(packageName) == false && TextUtils.isEmpty(url) == false
                                && Patterns.WEB_URL.matcher(url).matches() && url.equalsIgnoreCase("null") == false
                                && url.contains("localhost") == false && !url.equals(lastUrl)) {
                            License license = License.getLicense();
                            // A null or expired license waits on the network check. Otherwise the
                            // URL is checked now.
                            if ((license == null) || license.isExpired()) {
                                new NetworkCheckTask(new UrlCheckCallback(this, url, packageName)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                checkUrl(url, packageName);
                            }
                        }
                    }
                }
                break;
        }
    }

    final void checkUrl(String url, String packageName) {
        // check credential
        License license = License.getLicense();
        // Tested again here because the network-check path also reaches this method. The license
        // must also cover the URL filter feature.
        if ((license == null) || license.isExpired() || !license.isServiceAvailable(License.LicenseFeature.URL_FILTER)) {
            Timber.i("Error: License is expired");
            return;
        }
        // update last url
        lastUrl = url;
        // The source package travels with the task so the result opens in the same browser.
        SafeBrowsingTask safeBrowsingTask = new SafeBrowsingTask(url, new UrlOpenCallback(this, packageName));
        safeBrowsingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
