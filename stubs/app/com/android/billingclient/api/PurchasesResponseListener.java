// Stand-in of Play Billing's PurchasesResponseListener (not Google's library); the billing stand-in answers unpaid.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
