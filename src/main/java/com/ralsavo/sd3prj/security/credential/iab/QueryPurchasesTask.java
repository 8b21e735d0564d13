package com.ralsavo.sd3prj.security.credential.iab;

import com.android.billingclient.api.q;

import java.util.List;

/**
 * Runs once the billing client is connected. It refreshes the manager's purchases from the
 * subscription purchases and always reports completion through onQueryFinished.
 */
class QueryPurchasesTask implements Runnable {

    final BillingManager manager;

    QueryPurchasesTask(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // A zero response means subscriptions are supported. Otherwise the query is skipped, but
        // onQueryFinished still fires.
        int response = manager.billingClient.a("subscriptions").b();
        if (response == 0) {
            // Query the subscription purchases
            final q.a_2 subscriptions = manager.billingClient.b("subs");
            if (subscriptions.c() == 0) {
                List<q> purchaseHistory = subscriptions.b();
                // A null or empty list leaves the previously stored purchases untouched.
                if (purchaseHistory != null && purchaseHistory.size() > 0) {
                    manager.processPurchases(purchaseHistory);
                }
            } else {
                d.a.b_2.b("Error: Query item failed = %d", subscriptions.c());
            }

        } else {
            d.a.b_2.b("Error: Not support subscribe");
        }

        manager.callback.onQueryFinished();
    }
}
