package com.ralsavo.sd3prj.security.credential.iab;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import timber.log.Timber;

/**
 * Connection listener for the billing client. It runs the queued callback only after a successful
 * setup.
 */
class BillingSetupListener implements BillingClientStateListener {

    final BillingManager manager;
    final Runnable callback;

    BillingSetupListener(BillingManager manager, Runnable callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Timber.d("Status: onBillingSetupFinished = %d, %s", billingResult.getResponseCode(), billingResult.getDebugMessage());

        // On a nonzero result the callback is dropped, not retried, and connected keeps its value.
        if (billingResult.getResponseCode() == 0) {
            manager.connected = true;
            if (callback != null) {
                callback.run();
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Timber.d("Status: onBillingServiceDisconnected");
        // After this, the next runWhenConnected call starts a new connection instead of running
        // directly.
        manager.connected = false;
    }
}
