/*
 * Robolectric tests build a BillingManager whose callback counts finished queries and processed
 * purchases, with a Timber tree planted to collect error-level log messages. Purchases come from
 * the static BillingClient.testPurchases list. tearDown clears that list and uproots the tree, so
 * the tests do not see each other's purchases or errors. One test connects with no purchases; the
 * other adds one purchase whose signature does not verify.
 */
package com.ralsavo.sd3prj.security.credential.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    /**
     * Counted by the purchase callback; connecting is expected to finish exactly one query.
     */
    private int queries, processed;
    private final List<String> errors = new ArrayList<>();
    /**
     * Keeps only ERROR messages, so the rejected-signature test can count exactly one error.
     */
    private final Timber.Tree tree = new Timber.Tree() {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            if (priority == Log.ERROR) errors.add(message);
        }
    };

    private BillingManager connect() {
        // Planted before the manager is built, because the connection and its first query already
        // run inside the constructor call.
        Timber.plant(tree);
        return new BillingManager(new BillingManager.PurchaseCallback() {
            @Override
            public void onQueryFinished() { queries++; }

            @Override
            public void onPurchaseProcessed() { processed++; }
        });
    }

    @After
    public void tearDown() {
        Timber.uproot(tree);
        BillingClient.testPurchases.clear();
    }

    @Test
    public void connectsAndFindsNoPurchases() {
        BillingManager manager = connect();
        assertTrue(manager.isConnected());
        assertEquals(1, queries);
        assertTrue(manager.getPurchases().isEmpty());
        assertTrue(errors.isEmpty());
        manager.destroy();
        assertEquals(0, processed);
    }

    @Test
    public void purchaseNotSignedByThePlayKeyIsRejected() throws Exception {
        // test code alone makes the stand-in "paid"; the signature is not one of the real key
        String json = "{\"productId\":\"subscription_month\",\"purchaseToken\":\"token-1\"}";
        // The signature is 256 zero bytes in Base64, which cannot verify against the app's key.
        BillingClient.testPurchases.add(new Purchase(json, Base64.encodeToString(new byte[256], Base64.NO_WRAP)));
        BillingManager manager = connect();
        assertTrue(manager.isConnected());
        assertEquals(1, queries);
        assertEquals(1, errors.size());
        assertTrue(errors.get(0).contains("signature is bad"));
        // The rejected purchase is not kept, and no purchase callback is expected for it.
        assertTrue(manager.getPurchases().isEmpty());
    }
}
