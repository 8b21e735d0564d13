package com.ralsavo.sd3prj.security.credential.iab;

import android.text.TextUtils;
import android.util.Base64;

import b.b.b.p;

import com.ralsavo.sd3prj.security.LCApplication;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.n;
import com.android.billingclient.api.q;
import com.android.billingclient.api.s;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the billing client and keeps only the purchases whose signature verifies. It reports query
 * and update completion through PurchaseCallback.
 */
public class BillingManager implements s {

    private List<IABPurchase> purchases;
    boolean connected;

    d_2 billingClient;
    PurchaseCallback callback;

    public BillingManager(PurchaseCallback callback) {
        this.callback = callback;
        d_2.a_2 b = d_2.a(LCApplication.getInstance().getAppContext());
        b.a(this);
        b.b();
        this.billingClient = b.a();
        this.connected = false;

        this.purchases = new ArrayList<>();
        // Starts connecting right away. The initial query runs only if setup succeeds.
        queueInitialQuery();
    }

    private void queueInitialQuery() {
        runWhenConnected(new QueryPurchasesTask(this));
    }

    public void destroy() {
        d.a.b_2.a("Status: onDestroy");
        // Only a client that reports ready is ended and released. Otherwise the reference is kept.
        if (this.billingClient != null && this.billingClient.b()) {
            this.billingClient.a();
            this.billingClient = null;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public void a(n billingResult, List<q> purchases) {

        d.a.b_2.a("Status: onPurchasesUpdated with result code = %d, size = %d",
                billingResult.b(), purchases == null ? -1 : purchases.size());

        // A failed result or a null list keeps the current purchases, yet onPurchaseProcessed is
        // called in every case.
        if (billingResult.b() == 0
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
            billingClient.a(new BillingSetupListener(this, executeOnSuccess));
        }
    }

    /**
     * Verifies the signature of each purchase and keeps the valid ones.
     *
     * @param purchases List of purchases
     */
    void processPurchases(List<q> purchases) {

        // The list is rebuilt from scratch, so a purchase missing from this batch is dropped.
        // Entries with empty data or an empty signature are skipped without logging an error.
        this.purchases.clear();

        for (q purchase : purchases) {
            String purchaseData = purchase.a();
            String signature = purchase.c();
            d.a.b_2.a("Result: Data = %s\nSignature = %s", purchaseData, signature);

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
                        p gson = new p();
                        IABPurchase item = gson.a(purchaseData, IABPurchase.class);
                        this.purchases.add(item);

                    } else {
                        d.a.b_2.b("Error: Got a purchase = %s but signature is bad. ", purchase);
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
