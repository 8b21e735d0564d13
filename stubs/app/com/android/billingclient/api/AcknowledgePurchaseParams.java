// Stand-in of Play Billing's AcknowledgePurchaseParams (not Google's library); the billing stand-in
// answers unpaid and acknowledges whatever it is given.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }
}
