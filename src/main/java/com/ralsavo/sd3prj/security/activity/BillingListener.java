/*
 * Receives billing events for MainPremiumActivity. A finished query is only logged, while a
 * processed purchase shows a progress dialog and starts a network check whose
 * CredentialCheckCallback dismisses it.
 */
package com.ralsavo.sd3prj.security.activity;

import android.os.AsyncTask;

import com.ralsavo.sd3prj.security.credential.NetworkCheckTask;
import com.ralsavo.sd3prj.security.credential.iab.BillingManager;
import com.ralsavo.sd3prj.security.device.DialogHelper;
import timber.log.Timber;
/**
 * The listener which receives the billing events
 */

class BillingListener implements BillingManager.PurchaseCallback {
    final MainPremiumActivity activity;

    BillingListener(MainPremiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onQueryFinished() {
        Timber.d("Status: onBillingClientSetupFinished");
    }

    @Override
    public void onPurchaseProcessed() {
        // Check the premium features over the network
        Timber.d("Status: onPurchasesUpdated");
        DialogHelper.showProgress(activity);
        // Runs on the shared thread pool instead of AsyncTask's serial executor, so other queued
        // tasks don't hold it back.
        new NetworkCheckTask(new CredentialCheckCallback(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
