/*
 * Watches one browser content provider and, on each change, submits the newest URL found there to
 * a safe-browsing task. onChange leads to ensureLicenseAndScan, which scans at once when an
 * unexpired license exists, or otherwise starts a NetworkCheckTask whose callback holds this
 * observer. scanLatestUrl also requires the URL filter feature, and lastUrl keeps the same URL
 * from being submitted twice in a row.
 */
package com.ralsavo.sd3prj.security.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;

import com.ralsavo.sd3prj.security.LCApplication;
import com.ralsavo.sd3prj.security.credential.License;
import com.ralsavo.sd3prj.security.credential.NetworkCheckTask;
import com.ralsavo.sd3prj.security.urlcheck.SafeBrowsingTask;
import timber.log.Timber;
/**
 * 브라우저별 HISTORY ROW
 * 1. Native Android Browser :
 * content://browser/bookmarks
 * content://com.htc.sense.browser/history (HTC sense browser)
 * content://com.sec.android.app.sbrowser.browser/history (Samsung stock browser)
 * content://com.amazon.cloud9/pages (Kindle Fire page history)
 * 2. Chrome
 * content://com.android.chrome.browser/bookmarks
 * content://com.android.chrome.browser/history
 */
class BrowserHistoryObserver extends ContentObserver {

    /**
     * Pairs each provider URI with the package names of the browsers it serves; a package may
     * appear under more than one entry.
     */
    public enum HistorySource {
        NATIVE_TYPE(bookmarksUri, new String[]{"com.google.android.browser", "com.android.browser", "com.htc.sense.browser"}),
        NATIVE_HTC_TYPE(htcHistoryUri, new String[]{"com.htc.sense.browser"}),
        NATIVE_SAMSUNG_TYPE(samsungHistoryUri, new String[]{"com.sec.android.app.sbrowser"}),
        NATIVE_KINDLE_TYPE(kindlePagesUri, new String[]{"com.amazon.cloud9"}),
        CHROME_TYPE(chromeBookmarksUri, new String[]{"com.android.chrome"}),
        CHROME_NEW_TYPE(chromeHistoryUri, new String[]{"com.android.chrome"});


        private Uri uri;
        private String[] packageNames;

        HistorySource(Uri uri, String[] packageNames) {
            this.uri = uri;
            this.packageNames = packageNames;
        }

        public String[] getPackageNames() {
            return packageNames;
        }

        public Uri getUri() {
            return uri;
        }
    }

    HistorySource source;
    private static final Uri bookmarksUri = Uri.parse("content://browser/bookmarks");
    private static final Uri htcHistoryUri = Uri.parse("content://com.htc.sense.browser/history");
    private static final Uri samsungHistoryUri = Uri.parse("content://com.sec.android.app.sbrowser.browser/history");
    private static final Uri kindlePagesUri = Uri.parse("content://com.amazon.cloud9/pages");
    private static final Uri chromeBookmarksUri = Uri.parse("content://com.android.chrome.browser/bookmarks");
    private static final Uri chromeHistoryUri = Uri.parse("content://com.android.chrome.browser/history");

    /**
     * Last URL handed to a SafeBrowsingTask; compared case-sensitively, so a further change notice
     * while the same newest row stays on top does not trigger a repeat check.
     */
    private String lastUrl;

    BrowserHistoryObserver(Handler handler, HistorySource source) {
        super(handler);
        this.source = source;
    }

    final void scanLatestUrl() {
        Cursor cursor = null;
        String url;
        Context context = LCApplication.getInstance().getAppContext();

        License license = License.getLicense();
        // Unlike ensureLicenseAndScan, this also needs the URL_FILTER feature; a missing, expired
        // or feature-less license stops the scan before the provider is queried.
        if (license == null || license.isExpired() || !license.isServiceAvailable(License.LicenseFeature.URL_FILTER)) {
            Timber.d("Error: License is expired");
            return;
        }

        final String[] projection = new String[]{"url"};
        ContentResolver cResolver = context.getContentResolver();
        try {
            // Sorting by date ascending puts the newest row last, which is the one moveToLast
            // reads below.
            cursor = cResolver.query(source.getUri(),
                    projection // Which columns to return
                    , null // WHERE clause.
                    , null // WHERE clause value substitution
                    , "date");    //sort order
        } catch (UnsupportedOperationException ex) {
            Timber.e("Error: UnsupportedOperationException = %s", source.getUri().toString());
            // The retry against bookmarksUri runs only when the source URI text is contained in
            // it; otherwise cursor stays null and the method returns.
            if (bookmarksUri.toString().contains(source.getUri().toString())) {
                cursor = cResolver.query(bookmarksUri,
                        projection // Which columns to return
                        , null // WHERE clause.
                        , null // WHERE clause value substitution
                        , "date");    //sort order
            }
        }
        if (cursor == null)
            return;
        if (0 != cursor.getCount()) {// just process if cursor has something
            cursor.moveToLast();
            url = cursor.getString(cursor.getColumnIndex("url"));
            // Accepts only non-empty strings matching Patterns.WEB_URL that are not the literal
            // null and do not contain localhost; a loopback address naming localhost is skipped
            // and lastUrl stays unchanged.
            if (!TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches() && !url.equalsIgnoreCase("null") && !url.contains("localhost")) { // match valid url
                if (!url.equals(lastUrl)) {
                    lastUrl = url;
                    // The task runs on the shared thread pool and reports through a
                    // ContentObserverUrlOpener holding this observer.
                    SafeBrowsingTask safeBrowsingTask = new SafeBrowsingTask(url, new ContentObserverUrlOpener(this));
                    safeBrowsingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
        cursor.close();
    }

    private void ensureLicenseAndScan() {
        License license = License.getLicense();
        if (license != null && !license.isExpired()) {
            scanLatestUrl();
        } else {
            // Without a usable license no scan happens here; the network check runs instead, and
            // its callback receives this observer.
            NetworkCheckTask networkCheckTask = new NetworkCheckTask(new ContentObserverLicenseCallback(this));
            networkCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * Both onChange overloads take the same license check and scan path, whatever URI the platform
     * reports.
     */
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        ensureLicenseAndScan();
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        ensureLicenseAndScan();
    }


}
