/*
 * Checks network availability on a background thread and logs an error when offline. Then, on the
 * main thread, it destroys any billing manager before reporting the result to the optional
 * callback.
 */
package com.ralsavo.sd3prj.security.credential;

import android.os.AsyncTask;

import com.ralsavo.sd3prj.security.credential.iab.BillingManager;
import com.ralsavo.sd3prj.security.device.DeviceUtils;

import timber.log.Timber;
public class NetworkCheckTask extends AsyncTask<Void, Void, Boolean> {

    private CredentialCallback callback;
    private BillingManager billing;

    // Constructor.
    public NetworkCheckTask(CredentialCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean success = false;
        if(!DeviceUtils.isNetworkConnected()) {
            Timber.e("Error: No network available");
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);
        // Billing is released first, so the callback runs after that cleanup.
        if(billing != null) {
            billing.destroy();
        }
        if(callback != null) {
            callback.onResult(isSuccess);
        }
    }
}
