/*
 * Hosts a web sign-in flow in a WebView whose page reports back through a JavaScript bridge named
 * "Android". onCreate wires the bridge and both clients (each given this activity), enables
 * JavaScript and clears all cookies so no earlier session carries over. onResume loads the page.
 * Every bridge callback logs its arguments and finishes the activity. Leaving the screen also ends
 * it, since onPause sets result code 1009, pauses the WebView and finishes.
 */
package com.ralsavo.sd3prj.security.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.ralsavo.sd3prj.antivirus.free.R;
import timber.log.Timber;
/**
 * Fill the FET credential for verifying the premium service
 */

public class FETCredentialActivity extends AppCompatActivity {
    // The sign-in page of the premium build (OIDC authorize endpoint of the SCS2 server)
    public static final String LOGIN_URL = "https://scs.partner.example/oidc/endpoint/authorize?response_type=code&scope=openid";

    WebView webView;
    ProgressBar progressBar;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fet_license);

        progressBar = findViewById(R.id.pb_progress);
        progressBar.setMax(100);
        webView = findViewById(R.id.wv_content);
        // Page scripts call JSInvoke through window.Android. On API 17 and later, only methods
        // marked @JavascriptInterface are reachable from the page.
        webView.addJavascriptInterface(new JSInvoke(), "Android");

        // Remove the JavaScript interfaces which older WebViews expose
        try {
            // Below API 17 these three built-in objects are removed by name; any Throwable is
            // printed and ignored.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        webView.setWebViewClient(new LoginWebViewClient(this));
        webView.setWebChromeClient(new ProgressWebChromeClient(this));
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // You have to set it on Android to use JS Invoke
        settings.setJavaScriptEnabled(true);
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // removeAllCookies runs asynchronously, with no callback here. Before API 21 the older
            // call is used instead.
            cookieManager.removeAllCookies(null);
        }
        else {
            cookieManager.removeAllCookie();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The result is set before finishing, so the caller receives 1009 whenever the screen is
        // left.
        setResult(1009);
        //Call WebView onPause to stop all behaviors, like playing video/audio
        try {
            // WebView.onPause is called by reflection, and finish runs only if that call succeeds.
            // On an exception the activity stays open.
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause").invoke(webView);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset the progress bar
        progressBar.setProgress(0);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // A data URI takes precedence over the "url" extra; with neither, nothing is loaded.
        if (uri != null) {
            webView.loadUrl(uri.toString());
            return;
        }
        // Otherwise load the url from the extras
        String url = intent.getStringExtra("url");
        if(!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * The javascript interface
     */
    public class JSInvoke {
        /**
         * Two overloads let the page call req_result with five or four arguments, with or without
         * vip. Both only log and close.
         */
        @JavascriptInterface
        public void req_result(String op, String uid, String paidType, String vip, String result) {
            Timber.d("Status: req_result, op = %s, uid = %s, paidtype = %s, vip = %s, result = %s",
                    op, uid, paidType, vip, result);
            home();
        }

        @JavascriptInterface
        public void req_result(String op, String uid, String paidType, String result) {
            Timber.d("Status: req_result, op = %s, uid = %s, paidtype = %s, result = %s",
                    op, uid, paidType, result);
            home();
        }

        @JavascriptInterface
        public void req_error(String error, String op, int error_code, String error_msg) {
            Timber.e("Status: req_error, error = %s, op = %s, error_code = %s, error_msg = %s",
                    error, op, error_code, error_msg);
            home();
        }

        /**
         * Also callable straight from the page to close the screen.
         */
        @JavascriptInterface
        public void home() {
            // Close this activity
            finish();
        }
    }
}
