package com.android.billingclient.api;

/** Test code only: what Play would hand the app's listener after a purchase. */
public class TestBilling {
    public static BillingResult ok() {
        return new BillingResult(BillingClient.BillingResponseCode.OK, "");
    }
}
