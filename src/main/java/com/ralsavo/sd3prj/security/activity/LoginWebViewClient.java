/*
 * Watches navigation in the credential web view and catches the OAuth redirect that carries an
 * authorization code. When that redirect appears, the web view is hidden and the code is sent to
 * the server through AuthCodeTask, whose answer ServerResponseHandler handles. Any other URL is
 * loaded in the same web view, with the progress reset.
 */
package com.ralsavo.sd3prj.security.activity;

import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import timber.log.Timber;
class LoginWebViewClient extends WebViewClient {

    final FETCredentialActivity activity;

    LoginWebViewClient(FETCredentialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {

        // Only the part before the first '?' is logged, so the query that holds the code never
        // reaches the log.
        Timber.d("Status: shouldOverrideUrlLoading = %s", url.split("\\?")[0]);
        // All three checks must hold: the URL is not on the carrier sign-in host, it points at the
        // app's callback, and it carries a code parameter.
        if (!url.contains("signin.carrier.example") && url.contains("https://www.vendor-app.example/oauth2/callback") && url.contains("code=")) {
            activity.progressBar.setProgress(50);
            activity.webView.setVisibility(View.GONE);
            // The value after "code=" is taken up to the next parameter. For
            // "...callback?code=abc&x=1" the result is "abc".
            String authCode = url.substring(url.indexOf("code=") + 5).split("&")[0];
            Timber.d("Result: Code received");
            if (!TextUtils.isEmpty(authCode)) {
                new AuthCodeTask(new ServerResponseHandler(this)).execute(authCode);
            }
        } else {
            activity.progressBar.setProgress(0);
            activity.webView.loadUrl(url);
        }

        return false;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Timber.e("Error: onReceivedSslError = %s", error.getUrl());
        handler.cancel();
    }
}
