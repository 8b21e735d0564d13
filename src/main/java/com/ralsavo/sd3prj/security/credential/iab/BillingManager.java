package com.ralsavo.sd3prj.security.credential.iab;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;

import com.ralsavo.sd3prj.security.LCApplication;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Wraps the billing client and keeps only the purchases whose signature verifies. It reports query
 * and update completion through PurchaseCallback.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private List<IABPurchase> purchases;
    boolean connected;

    BillingClient billingClient;
    PurchaseCallback callback;

    public BillingManager(PurchaseCallback callback) {
        this.callback = callback;
        BillingClient.Builder b = BillingClient.newBuilder(LCApplication.getInstance().getAppContext());
        b.setListener(this);
        b.enablePendingPurchases();
        this.billingClient = b.build();
        this.connected = false;

        this.purchases = new ArrayList<>();
        // Starts connecting right away. The initial query runs only if setup succeeds.
        queueInitialQuery();
    }

    private void queueInitialQuery() {
        runWhenConnected(new QueryPurchasesTask(this));
    }

    public void destroy() {
        Timber.d("Status: onDestroy");
        // Only a client that reports ready is ended and released. Otherwise the reference is kept.
        if (this.billingClient != null && this.billingClient.isReady()) {
            this.billingClient.endConnection();
            this.billingClient = null;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        Timber.d("Status: onPurchasesUpdated with result code = %d, size = %d",
                billingResult.getResponseCode(), purchases == null ? -1 : purchases.size());

        // A failed result or a null list keeps the current purchases, yet onPurchaseProcessed is
        // called in every case.
        if (billingResult.getResponseCode() == 0
                && purchases != null) {
            processPurchases(purchases);
        }

        callback.onPurchaseProcessed();
    }


    private void runWhenConnected(Runnable executeOnSuccess) {

        // When not connected, the runnable is handed to the setup listener and runs only after a
        // successful connection. If setup fails it never runs.
        if (this.connected) {
            if (executeOnSuccess != null) {
                executeOnSuccess.run();
            }

        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            billingClient.startConnection(new BillingSetupListener(this, executeOnSuccess));
        }
    }

    /**
     * Verifies the signature of each purchase and keeps the valid ones.
     *
     * @param purchases List of purchases
     */
    void processPurchases(List<Purchase> purchases) {

        // The list is rebuilt from scratch, so a purchase missing from this batch is dropped.
        // Entries with empty data or an empty signature are skipped without logging an error.
        this.purchases.clear();

        for (Purchase purchase : purchases) {
            String purchaseData = purchase.getOriginalJson();
            String signature = purchase.getSignature();
            Timber.d("Result: Data = %s\nSignature = %s", purchaseData, signature);

            if (!TextUtils.isEmpty(purchaseData)
                    && !TextUtils.isEmpty(signature)) {

                try {
                    boolean verified;

                    // Base64 text of an X.509 encoded RSA public key. It is decoded and parsed
                    // again for every purchase.
                    byte[] base64Key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgDyv3oA3nHeKWK9RcTcF13QtGPyWLnH52stRmOj1ZssavwEuxuq/WhuT+RNzN2c1gtFXOJjaNIEAR6CHxLHrYSzttc/iZoVB8G7cOYZgOzoyuoYuR0V3t4oxGxVYjPnSXnvbLD7T8fbnmv5emahFlwVz+8t1uZvvz154ePjCqZynvj0KOJj4XgylEe+8lj9O2npVDp4vlRUHpIkCrkYvOn39I0Dw2HEAxI4CkZmdYjZdXmaJiSMbEXJwTDhRigPJdhf52nEgCO9ZV6zuEZJ+CsRXnaCXCg/w+xlvCXJxTeIjShD/5pN8LMLk1wemMa5Wdo3plTgiMIsvCg2FeQSWvQIDAQAB".getBytes();

                    byte[] decodedKey = Base64.decode(base64Key, Base64.DEFAULT);
                    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                    PublicKey key = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
                    Signature sig = Signature.getInstance("SHA1withRSA");
                    sig.initVerify(key);
                    sig.update(purchaseData.getBytes());
                    // The signature must match the purchase JSON bytes exactly as received. The
                    // JSON is parsed only after this check passes.
                    verified = sig.verify(Base64.decode(signature.getBytes(), Base64.DEFAULT));

                    if (verified) {
                        Gson gson = new Gson();
                        IABPurchase item = gson.fromJson(purchaseData, IABPurchase.class);
                        this.purchases.add(item);

                    } else {
                        Timber.e("Error: Got a purchase = %s but signature is bad. ", purchase);
                    }

                } catch (Exception e) {
                    // A decoding, crypto or parse failure skips only this purchase, and the loop
                    // goes on.
                    e.printStackTrace();
                }
            }
        }

    }

    public List<IABPurchase> getPurchases() {
        // Returns the live list, which later processPurchases calls clear and refill.
        return this.purchases;
    }

    public interface PurchaseCallback {
        void onQueryFinished();

        void onPurchaseProcessed();
    }

}
