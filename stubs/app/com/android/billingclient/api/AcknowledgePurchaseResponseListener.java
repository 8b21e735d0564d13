// Stand-in of Play Billing's AcknowledgePurchaseResponseListener (not Google's library); the billing stand-in answers unpaid.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
