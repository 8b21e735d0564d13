// Stand-in of Play Billing's PurchasesUpdatedListener (not Google's library); the billing stand-in answers unpaid.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
