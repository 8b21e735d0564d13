// Stand-in of Play Billing's BillingClientStateListener (not Google's library); the billing stand-in answers unpaid.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
