package com.ralsavo.sd3prj.security.credential.iab;

import com.android.billingclient.api.l;
import com.android.billingclient.api.n;

/**
 * Connection listener for the billing client. It runs the queued callback only after a successful
 * setup.
 */
class BillingSetupListener implements l {

    final BillingManager manager;
    final Runnable callback;

    BillingSetupListener(BillingManager manager, Runnable callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void a(n billingResult) {
        d.a.b_2.a("Status: onBillingSetupFinished = %d, %s", billingResult.b(), billingResult.a());

        // On a nonzero result the callback is dropped, not retried, and connected keeps its value.
        if (billingResult.b() == 0) {
            manager.connected = true;
            if (callback != null) {
                callback.run();
            }
        }
    }

    @Override
    public void a() {
        d.a.b_2.a("Status: onBillingServiceDisconnected");
        // After this, the next runWhenConnected call starts a new connection instead of running
        // directly.
        manager.connected = false;
    }
}
