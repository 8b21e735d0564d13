package com.ralsavo.sd3prj.security.billing

import android.app.Application
import android.util.Base64
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType.SUBS
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import timber.log.Timber

/**
 * The BillingClientLifecycle is a wrapper around BillingClient that maps the
 * Google Play Billing Library callbacks to an observable data model.
 * This lifecycle-aware component manages its own Google Play Billing connection lifecycle.
 *
 * The data model includes details for both products and purchases:
 * - [productDetailsLiveData]: The details of the products returned by Google Play, keyed by product id.
 * - [purchasesLiveData]: The current list of purchases whose signature was verified.
 */
class BillingClientLifecycle private constructor(private val application: Application) : DefaultLifecycleObserver,
    PurchasesUpdatedListener, BillingClientStateListener, ProductDetailsResponseListener,
        PurchasesResponseListener,
    AcknowledgePurchaseResponseListener {

    private lateinit var billingClient: BillingClient
    
    private val productDetailsLiveData = MutableLiveData<Map<String, ProductDetails>>()
    private val purchasesLiveData = MutableLiveData<List<Purchase>>()

    /**
     * This listener is called only from onQueryPurchasesResponse. Purchases that arrive through
     * onPurchasesUpdated reach purchasesLiveData but do not trigger it.
     */
    fun interface PurchasesListener {
        fun onPurchases(purchases: List<Purchase>)
    }
    var purchasesListener: PurchasesListener? = null

    /**
     * Creating the billingClient is deferred until the lifecycle gets into onCreate.
     */
    override fun onCreate(owner: LifecycleOwner) {
        startConnection()
    }

    /**
     * When the lifecycle gets into onDestroy, destroy the billingClient.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        endConnection()
    }

    override fun onPause(owner: LifecycleOwner) { }

    override fun onResume(owner: LifecycleOwner) { }
    
    override fun onStart(owner: LifecycleOwner) { }
    
    override fun onStop(owner: LifecycleOwner) { }

    /**
     * Start a billing client request to connect to Google Play.
     *
     * This should be the first call you make to the billing client.
     */
    private fun startConnection() {
        Timber.d("startConnection")
        // If applicationContext is null, an IllegalArgumentException is thrown and billingClient
        // stays uninitialized.
        application.applicationContext?.run {
            billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this@BillingClientLifecycle)
                .build()
            if (!billingClient.isReady) {
                // The outcome of the connection attempt arrives in onBillingSetupFinished on this
                // object.
                billingClient.startConnection(this@BillingClientLifecycle)
            }
        } ?: throw IllegalArgumentException("Please provide a valid Context.")
    }

    /**
     * End your connection to Google Play as soon as you are done with the billing client.
     *
     * Calling endConnection() frees up resources used by the BillingClient object.
     * If you call other BillingClient methods before you establish a new connection, you'll need
     * to recreate the BillingClient instance, and restart the connection process.
     */
    private fun endConnection() {
        Timber.d("endConnection")
        // billingClient is lateinit, so this relies on onCreate having run before onDestroy.
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
    }

    /**
     * Success response code is Ok, cancel response code is User Canceled
     * or any other errors.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Timber.d("onPurchasesUpdated: $responseCode $debugMessage")
        when (responseCode) {
            // An OK result with a null list is only logged, and nothing is published.
            BillingResponseCode.OK -> if (purchases == null) {
                Timber.e("Error: Purchase list is empty")
            } else {
                processPurchases(purchases)
            }
            BillingResponseCode.USER_CANCELED -> Timber.d("User canceled the purchase")
            BillingResponseCode.ITEM_ALREADY_OWNED -> Timber.e("Error: User already owns this item")
            BillingResponseCode.DEVELOPER_ERROR -> {
                Timber.e(
                    "Error: Developer error means that Google Play " +
                            "does not recognize the configuration. If you are just getting started, " +
                            "make sure you have configured the application correctly in the " +
                            "Google Play Console. The product ID must match and the APK you " +
                            "are using mest be signed with release keys."
                )
            }
            else -> { /* ignore */ }
        }
    }

    /**
     * Keeps the purchases with a valid signature, acknowledges those not yet acknowledged
     * and publishes the verified list.
     */
    private fun processPurchases(purchases: List<Purchase>) {
        // Store verified purchases in the live data that the UI listens to.
        val acknowledgedPurchases = purchases.filter {
            // Purchases that fail verification are dropped from the published list entirely, not
            // just left unacknowledged.
            verifyValidSignature(it.originalJson, it.signature)
        }
        acknowledgedPurchases.forEach {
            if (!it.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(it.purchaseToken)
                    .build()
                // Acknowledgement is asynchronous, and its result is only logged. The published
                // Purchase objects keep isAcknowledged false until a later query returns fresh
                // ones.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, this)
            }
        }
        Timber.d(acknowledgedPurchases.toString())
        // postValue applies the list later on the main thread, so reading value right after this
        // call can still return the previous list.
        purchasesLiveData.postValue(acknowledgedPurchases)
    }

    /**
     * Called by the Billing Library when connected to Google Play Billing.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Timber.d("onBillingSetupFinished: $responseCode $debugMessage")
        if (responseCode == BillingResponseCode.OK) {
            val queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                    .setProductList(
                        productIds.map { productId ->
                            QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType(SUBS)
                                .build()
                        }
                    )
                    .build()
            // Both queries run only after a successful setup. Their results come back through
            // onProductDetailsResponse and onQueryPurchasesResponse.
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, this)
            // Prepare the list of subscription purchases which can be restored.
            billingClient.queryPurchasesAsync(SUBS, this)
        }
    }

    override fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: MutableList<ProductDetails>) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        // Ensure the response is successful.
        Timber.d("onProductDetailsResponse: $responseCode $debugMessage")
        if (responseCode == BillingResponseCode.OK) {
            val expectedCount = productIds.size
            // Keying by product id merges duplicate ids, so the count compares distinct ids. With
            // one configured id, expectedCount is 1. An empty response gives 0, logs an error, and
            // still posts an empty map.
            productDetailsList.associateByTo(HashMap()) { it.productId }.apply {
                if (this.count() == expectedCount) {
                    Timber.d("Expected product details count is correct")
                    Timber.d(this.toString())
                } else Timber.e("Expected product details count is incorrect = ${this.count()}")
                // The map is posted even when the count does not match, so observers can receive a
                // partial set of products.
                productDetailsLiveData.postValue(this)
            }
        }
    }

    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchasesList: MutableList<Purchase>) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Timber.d("onQueryPurchasesResponse: $responseCode $debugMessage")
        // Purchases are processed whatever the response code.
        Timber.d(purchasesList.toString())
        processPurchases(purchasesList)
        // Because processPurchases uses postValue, value here may still hold the list from before
        // this call. On the first query it can be null, and then the listener is not called.
        purchasesLiveData.value?.let { purchasesListener?.onPurchases(it) }
    }

    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Timber.d("onAcknowledgePurchaseResponse: $responseCode $debugMessage")
    }

    override fun onBillingServiceDisconnected() {
        Timber.e("onBillingServiceDisconnected")
        // Reconnect right away.
        billingClient.startConnection(this)
    }

    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        // This is the Base64 form of an X.509-encoded RSA public key, and it is the only key
        // purchases are checked against.
        val localBase64PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgDyv3oA3nHeKWK9RcTcF13QtGPyWLnH52stRmOj1ZssavwEuxuq/WhuT+RNzN2c1gtFXOJjaNIEAR6CHxLHrYSzttc/iZoVB8G7cOYZgOzoyuoYuR0V3t4oxGxVYjPnSXnvbLD7T8fbnmv5emahFlwVz+8t1uZvvz154ePjCqZynvj0KOJj4XgylEe+8lj9O2npVDp4vlRUHpIkCrkYvOn39I0Dw2HEAxI4CkZmdYjZdXmaJiSMbEXJwTDhRigPJdhf52nEgCO9ZV6zuEZJ+CsRXnaCXCg/w+xlvCXJxTeIjShD/5pN8LMLk1wemMa5Wdo3plTgiMIsvCg2FeQSWvQIDAQAB"
        fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
            // Empty input is rejected before any decoding is attempted.
            if (signedData.isEmpty() || base64PublicKey.isEmpty() || signature.isEmpty()) {
                Timber.e("Error: missing data")
                return false
            }
            try {
                val decodedKey: ByteArray = Base64.decode(base64PublicKey, Base64.DEFAULT)
                val keyFactory: KeyFactory = KeyFactory.getInstance("RSA")
                val key: PublicKey = keyFactory.generatePublic(X509EncodedKeySpec(decodedKey))
                return Signature.getInstance("SHA1withRSA").run {
                    initVerify(key)
                    // Kotlin's toByteArray encodes as UTF-8, so the signature is checked over the
                    // UTF-8 bytes of the purchase JSON.
                    update(signedData.toByteArray())
                    verify(Base64.decode(signature, Base64.DEFAULT))
                }
            } catch (e: Exception) {
                Timber.e("Error: ${e.message}")
                return false
            }
        }

        return verifyPurchase(localBase64PublicKey, signedData, signature)
    }

    /**
     * Build a static singleton.
     */
    companion object {
        @Volatile
        private var instance: BillingClientLifecycle? = null

        fun getInstance(application: Application): BillingClientLifecycle =
            instance ?: synchronized(this) {
                // Double-checked locking with @Volatile creates one instance per process. Only the
                // first Application passed in is kept, and later arguments are ignored.
                instance ?: BillingClientLifecycle(application).also { instance = it }
            }

        /**
         * Each id is queried as a SUBS product, and the list size is the expected count in
         * onProductDetailsResponse.
         */
        private val productIds = listOf(
            "subscription_month",
        )
    }
}
