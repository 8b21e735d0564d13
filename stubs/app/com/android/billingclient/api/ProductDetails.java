// Stand-in of Play Billing's ProductDetails (not Google's library); the billing stand-in answers
// unpaid and finds no products, so none is made.
package com.android.billingclient.api;

public class ProductDetails {

    private String productId;

    public String getProductId() {
        return productId;
    }
}
