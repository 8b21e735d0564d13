package com.ralsavo.sd3prj.security.credential.iab;

import com.google.gson.annotations.SerializedName;

/**
 * A purchase as Gson reads it from the purchase JSON after its signature is verified.
 */
public class IABPurchase {

    @SerializedName("productId")
    private String productId;

    @SerializedName("purchaseToken")
    private String purchaseToken;

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
