/*
 * Mirrors the web view's load progress on the activity's progress bar. The bar is hidden once
 * loading reaches 100 and shown for any lower value, so a new load makes it visible again.
 */
package com.ralsavo.sd3prj.security.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressWebChromeClient extends WebChromeClient {

    final FETCredentialActivity activity;

    ProgressWebChromeClient(FETCredentialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        super.onProgressChanged(webView, progress);
        activity.progressBar.setProgress(progress);
        if (progress == 100) {
            activity.progressBar.setVisibility(View.GONE);//make progress bar visibility gone
        } else {
            activity.progressBar.setVisibility(View.VISIBLE);//make progress bar visibility visible
        }
    }
}
