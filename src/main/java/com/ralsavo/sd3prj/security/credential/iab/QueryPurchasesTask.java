package com.ralsavo.sd3prj.security.credential.iab;

import com.android.billingclient.api.Purchase;

import java.util.List;

import timber.log.Timber;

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
        int response = manager.billingClient.isFeatureSupported("subscriptions").getResponseCode();
        if (response == 0) {
            // Query the subscription purchases
            final Purchase.PurchasesResult subscriptions = manager.billingClient.queryPurchases("subs");
            if (subscriptions.getResponseCode() == 0) {
                List<Purchase> purchaseHistory = subscriptions.getPurchasesList();
                // A null or empty list leaves the previously stored purchases untouched.
                if (purchaseHistory != null && purchaseHistory.size() > 0) {
                    manager.processPurchases(purchaseHistory);
                }
            } else {
                Timber.e("Error: Query item failed = %d", subscriptions.getResponseCode());
            }

        } else {
            Timber.e("Error: Not support subscribe");
        }

        manager.callback.onQueryFinished();
    }
}
