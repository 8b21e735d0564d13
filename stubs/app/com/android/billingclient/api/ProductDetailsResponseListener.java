// Stand-in of Play Billing's ProductDetailsResponseListener (not Google's library); the billing stand-in answers unpaid.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
