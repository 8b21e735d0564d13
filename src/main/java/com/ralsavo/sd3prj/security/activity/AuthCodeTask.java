package com.ralsavo.sd3prj.security.activity;

import android.os.AsyncTask;

import com.ralsavo.sd3prj.security.response.ApiResult;
import com.ralsavo.sd3prj.security.response.ServerApi;

/**
 * Trades the carrier login's authorization code for its tokens, then hands the answer on.
 */
class AuthCodeTask extends AsyncTask<String, Void, ApiResult> {

    private ResponseHandler handler;

    AuthCodeTask(ResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    protected ApiResult doInBackground(String... codes) {
        // The same callback address that LoginWebViewClient waits for
        return ServerApi.requestAccessToken(codes[0], "https://www.vendor-app.example/oauth2/callback");
    }

    @Override
    protected void onPostExecute(ApiResult result) {
        handler.onServerResponse(result);
    }
}
