/*
 * Implements BillingModule on the Play Billing client. connect builds the client and starts the
 * connection. A successful setup launches a coroutine that queries owned in-app purchases and
 * tells the InitListener whether any verified, non-pending one is in skusForAppUnlock.
 * purchaseInApp picks the product-details API or the older SKU-details API by feature support,
 * caches the price and launches the purchase flow. Results return through onPurchaseFinished,
 * which verifies and acknowledges purchases and notifies purchase listeners. connect must run
 * first, since billingClient and initListener are set there.
 */
package com.garlano.coreprovider.billing

import android.app.Activity
import android.app.Application
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResult
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.android.billingclient.api.querySkuDetails
import com.garlano.coreprovider.billing.model.AppSkuPrice
import com.garlano.coreprovider.billing.security.Security

import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * base64PublicKey gates everything: connect does nothing when it is blank, and
 * verifyPurchaseLocally checks every purchase signature against it.
 */
class BillingModuleImpl(
        private val context: Application,
        skusForAppUnlock: List<String>,
        private val base64PublicKey: String
) : BillingModule() {

    companion object

    /**
     * Built in connect. Methods reachable before connect check this::billingClient.isInitialized
     * first.
     */
    private lateinit var billingClient: BillingClient

    /**
     * Assigned in connect before startConnection, so it is set before onBillingSetupFinished can
     * reach it through queryPurchasedItems.
     */
    private lateinit var initListener: BillingModule.InitListener

    /**
     * Copied into a set so duplicate ids collapse and the contains check in queryPurchasedItems is
     * a hash lookup.
     */
    private val skusForAppUnlock = skusForAppUnlock.toSet()

    /**
     * Holds only the most recently launched query, because setup and both purchase paths overwrite
     * it. disconnect or a new setup cancels that latest job, while earlier jobs keep running.
     */
    private var queryJob: Job? = null

    /**
     * Maps each product id to its price. It is filled just before each purchase flow launches and
     * read when the purchase arrives. It is a ConcurrentHashMap because the writes happen in
     * GlobalScope coroutines on background threads.
     */
    private var skuPrices = ConcurrentHashMap<String, AppSkuPrice>()

    //region - BillingListeners
    private val onBillingInitialized = object : BillingClientStateListener {
        // Only logged; no reconnect is attempted here.
        override fun onBillingServiceDisconnected() {
            Timber.w("Billing service DISCONNECTED.")
        }

        override fun onBillingSetupFinished(result: BillingResult) {
            val responseCode: Int = result.responseCode
            val debugMessage: String = result.debugMessage
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                Timber.d("Billing setup SUCCESS. Querying inventory...")
                // Cancels a query left from an earlier setup, so two inventory queries don't both
                // report to initListener.
                queryJob?.cancel()
                queryJob = GlobalScope.launch {
                    queryPurchasedItems()
                }
            } else {
                // On failure initListener is not called, so the caller gets no onInit for this
                // attempt.
                Timber.e("Billing setup FAILED (responseCode=$responseCode): $debugMessage")
            }
        }
    }

    private val onPurchaseFinished = PurchasesUpdatedListener { result, purchases ->
        when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // The purchase list is nullable even on OK. Each delivered purchase is verified
                // and acknowledged in handlePurchase.
                purchases?.forEach {
                    handlePurchase(it)
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                Timber.i("onPurchasesUpdated() - user cancelled the purchase flow, ignoring event")
            }
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                Timber.e("onPurchasesUpdated() - item is not available for purchase")
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Timber.w("onPurchasesUpdated() - item already owned")
                // The result carries no purchase here, so owned items are queried again. Any owned
                // in-app purchase that is not pending and passes the signature check counts,
                // without matching it against skusForAppUnlock.
                GlobalScope.launch {
                    val params = QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
                    val purchasesResult = billingClient.queryPurchasesAsync(params)
                    val ownsVerifiedPurchase = purchasesResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
                            purchasesResult.purchasesList.any {
                                it.purchaseState != Purchase.PurchaseState.PENDING && verifyPurchaseLocally(it)
                            }
                    if (ownsVerifiedPurchase) {
                        // No price is passed because the owned purchase is not tied back to a
                        // cached price here; the owned purchase unlocks the app as a new one does.
                        notifyAppPurchased(null, success = true)
                    }
                }
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                Timber.e("onPurchasesUpdated() - error with selected payment method")
            }
            else -> Timber.w("onPurchasesUpdated() got unknown resultCode: ${result.responseCode}")
        }

        Timber.d("onPurchasesUpdated() finished executing")
    }
    //endregion

    /*
     * Connects and initializes the billing client
     */
    override fun connect(listener: BillingModule.InitListener) {
        // A blank key returns before the client is built. isInitialized then stays false, the
        // listener is never called, and purchaseInApp shows the not-initialized toast.
        if (base64PublicKey.isNullOrBlank()) {
            return
        }

        // Pending purchases are allowed; handlePurchase only logs them until they arrive as
        // PURCHASED.
        billingClient = BillingClient.newBuilder(context)
                .setListener(onPurchaseFinished)
                .enablePendingPurchases()
                .build()

        Timber.d("Initializing billing client...")
        initListener = listener
        // Returns at once; the outcome arrives in onBillingInitialized, which starts the inventory
        // query.
        billingClient.startConnection(onBillingInitialized)
    }

    override fun disconnect() {
        // Guards against disconnect before connect, or after a blank-key connect, where the
        // lateinit client was never set.
        if (this::billingClient.isInitialized) {
            Timber.d("Ending connection...")
            billingClient.endConnection()
        }

        queryJob?.cancel()
        queryJob = null
    }

    override fun isInitialized(): Boolean {
        // The lateinit check must come first, because reading isReady on an unset client would
        // throw. isReady then reports whether setup has finished.
        return this::billingClient.isInitialized && billingClient.isReady
    }

    override fun purchaseInApp(activity: FragmentActivity, sku: String) {
        if (!this::billingClient.isInitialized) {
            activity.showErrorToast("Billing client not initialized")
            return
        }

        Timber.d("Launching billing flow... for activity => ${activity.componentName}")
        // PRODUCT_DETAILS support picks the path. OK uses queryProductDetails,
        // FEATURE_NOT_SUPPORTED falls back to SKU details, and any other code only logs and
        // launches nothing.
        val result = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS)
        when (result.responseCode) {
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                Timber.d("Using deprecated billing API")
                deprecatedPurchaseInApp(activity, sku)
            }
            BillingClient.BillingResponseCode.OK -> {
                Timber.d("Using new billing API")
                versionFivePurchaseInApp(activity, sku)
            }
            else -> {
                Timber.d("Unable to launch purchase: ${result.debugMessage}")
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun deprecatedPurchaseInApp(activity: FragmentActivity, sku: String) {
        // Follows the same steps as versionFivePurchaseInApp but with SkuDetails. The price is
        // cached from priceAmountMicros before the flow launches, so handlePurchase can pass it to
        // listeners.
        val skuList = listOf(sku)
        val params = SkuDetailsParams.newBuilder()
        // This causes a deprecation warning
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        val skuParams = params.build()

        // Overwrites queryJob without cancelling the previous job. The body runs on a background
        // thread, which is why errors go through showErrorToast.
        queryJob = GlobalScope.launch {
            val skuDetailsResult: SkuDetailsResult = billingClient.querySkuDetails(skuParams)
            // Only SERVICE_UNAVAILABLE shows a toast. Other error codes fall through, and a null
            // or empty list is treated as an unknown SKU.
            if (!skuDetailsResult.isServiceUnavailable()) {
                val skuDetails: SkuDetails? = skuDetailsResult.skuDetailsList?.firstOrNull()
                // If the activity has left RESUMED by the time details arrive, nothing is cached
                // or launched and no message is shown.
                if (skuDetails != null) {
                    // Make sure that the activity is in a valid state
                    if (activity.lifecycle.currentState == Lifecycle.State.RESUMED) {
                        val priceMicros = skuDetails.priceAmountMicros
                        val currencyCode = skuDetails.priceCurrencyCode
                        // For example, a price of 1.99 arrives as priceMicros 1990000 with a
                        // currencyCode such as USD. A later purchase of this sku reports this
                        // entry to listeners.
                        skuPrices[sku] = AppSkuPrice(sku = sku, priceMicros = priceMicros, currencyCode = currencyCode)

                        val flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build()
                        billingClient.launchBillingFlow(activity, flowParams)
                    }
                } else {
                    Timber.e("SKU $sku doesn't exist, ignoring purchase")
                }
            } else {
                activity.showErrorToast("Billing service unavailable")
            }
        }
    }

    /**
     * Queries one INAPP product by id, caches its one-time offer price, then launches the flow
     * with its ProductDetails.
     */
    private fun versionFivePurchaseInApp(activity: FragmentActivity, productId: String) {
        val productList = listOf(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        )

        // Query product details.
        val params = QueryProductDetailsParams.newBuilder()
        params.setProductList(productList)
        val queryParams = params.build()

        queryJob = GlobalScope.launch {
            val skuDetailsResult: ProductDetailsResult = billingClient.queryProductDetails(queryParams)
            if (!skuDetailsResult.isServiceUnavailable()) {
                // Only the first returned product is used, since the query asks for exactly one
                // id.
                val skuDetails: ProductDetails? = skuDetailsResult.productDetailsList?.firstOrNull()
                if (skuDetails != null) {
                    // Make sure that the activity is in a valid state
                    if (activity.lifecycle.currentState == Lifecycle.State.RESUMED) {
                        // oneTimePurchaseOfferDetails is null when the product has no one-time
                        // offer. In that case no price is cached, the flow still launches, and
                        // listeners later get a null price.
                        skuDetails.oneTimePurchaseOfferDetails?.run {
                            val priceMicros = priceAmountMicros
                            val currencyCode = priceCurrencyCode
                            skuPrices[productId] = AppSkuPrice(sku = productId, priceMicros = priceMicros, currencyCode = currencyCode)
                        }

                        val productDetailsParamsList = listOf(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(skuDetails)
                                        .build()
                        )

                        val billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build()
                        billingClient.launchBillingFlow(activity, billingFlowParams)
                    }
                } else {
                    Timber.e("SKU $productId doesn't exist, ignoring purchase")
                }
            } else {
                activity.showErrorToast("Billing service unavailable")
            }
        }
    }

    /**
     * Re-runs the inventory query outside setup, so initListener gets a fresh onInit. This job is
     * not stored in queryJob, so disconnect does not cancel it.
     */
    fun verifyPendingTransactions(activity: FragmentActivity) {
        if (!this::billingClient.isInitialized) {
            activity.showErrorToast("Billing client not initialized")
            return
        }

        GlobalScope.launch {
            queryPurchasedItems()
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        // Only PURCHASED and PENDING are handled; any other state is ignored.
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                // Already acknowledged purchases are skipped, so a purchase delivered again does
                // not notify listeners twice. A failed signature check also skips both
                // acknowledgement and notification.
                if (purchase.isAcknowledged == false && verifyPurchaseLocally(purchase)) {
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                    // Listeners are notified right after this request is sent, without waiting for
                    // the acknowledgement to succeed.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams) {
                        // The acknowledgement result is not handled
                    }

                    // Only the first product id is looked up. If no price was cached in this
                    // process, for instance after a restart, listeners get null.
                    val sku = purchase.products.firstOrNull()
                    notifyAppPurchased(skuPrices[sku], success = true)
                }
            }
            Purchase.PurchaseState.PENDING -> {
                Timber.i("PENDING purchase with sku=${purchase.products.joinToString()}")
            }
        }
    }

    /*
     * Consumes all purchased in-app items so that they can be bought again
     */
    private suspend fun removeTestPurchases() {
        val params = QueryPurchasesParams.newBuilder()
        params.setProductType(BillingClient.ProductType.INAPP)
        val purchasesResult = billingClient.queryPurchasesAsync(params.build())
        // On a failed query nothing is consumed and initListener is not called.
        if (purchasesResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            Timber.w("Billing client was null or result code (${purchasesResult.billingResult.responseCode}) was bad - quitting")
            return
        }
        Timber.d("Query inventory SUCCESS")

        purchasesResult.purchasesList.filter {
            it.purchaseState != Purchase.PurchaseState.PENDING
        }.forEach {
            removePurchase(it)
        }

        // Reports no full version, since every non-pending item was just sent for consumption. The
        // consumption itself finishes later in the consumeAsync callbacks.
        initListener.onInit(success = false)
    }

    /*
     * Queries the owned in-app purchases and reports whether any of them unlocks the app
     */
    internal suspend fun queryPurchasedItems() {
        // Elapsed time is only logged: 25,000,000 ns between the two nanoTime calls prints 25.0
        // ms.
        val queryStart = System.nanoTime()
        val params = QueryPurchasesParams.newBuilder()
        params.setProductType(BillingClient.ProductType.INAPP)
        val purchasesResult = billingClient.queryPurchasesAsync(params.build())
        val queryEnd = System.nanoTime()
        val elapsedMs = (queryEnd - queryStart) / 1000000.0
        Timber.i("Init querying purchases elapsed time: $elapsedMs ms")
        // A failed query returns without calling onInit, so the listener hears nothing for this
        // attempt.
        if (purchasesResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            Timber.w("Billing client was null or result code (${purchasesResult.billingResult.responseCode}) was bad - quitting")
            return
        }
        Timber.d("Query inventory SUCCESS")

        // Example: owned purchase A is verified with products [premium], B is pending, and
        // skusForAppUnlock is {premium}. This gives onInit(true). With only B, or with a bad
        // signature on A, the result is onInit(false).
        purchasesResult.purchasesList.filter {
            it.purchaseState != Purchase.PurchaseState.PENDING && verifyPurchaseLocally(it)
        }.flatMap { purchase ->
            purchase.products
        }.any {
            skusForAppUnlock.contains(it)
        }.let { hasFullVersion ->
            initListener.onInit(hasFullVersion)
        }
    }

    private fun removePurchase(purchase: Purchase) {
        val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
        // The consume result is only logged; no caller learns whether it succeeded.
        billingClient.consumeAsync(consumeParams) { responseCode, _ ->
            Timber.d("Consumed old in-app => $responseCode")
        }
    }

    private fun verifyPurchaseLocally(purchase: Purchase): Boolean {
        // An IOException from verification counts as unverified; any other exception propagates to
        // the caller.
        val verified = try {
            Timber.d("Verifying purchase...")
            Security.verifyPurchase(base64PublicKey, purchase.originalJson, purchase.signature)
        } catch (e: IOException) {
            Timber.e("Got an exception trying to validate a purchase: $e")
            false
        }

        if (!verified) {
            Timber.i("Got a purchase: $purchase but signature is bad. Skipping...")
            return false
        }

        Timber.d("Got a verified purchase: $purchase")
        return true
    }

    /**
     * Listeners run on the caller's thread, which for the already-owned path is a GlobalScope
     * background thread.
     */
    private fun notifyAppPurchased(skuPrice: AppSkuPrice?, success: Boolean) {
        purchaseListeners.forEach {
            it.onAppPurchased(skuPrice, success)
        }
    }
}

/**
 * Treats only SERVICE_UNAVAILABLE as unavailable; the two wrappers below let both query result
 * types share this check.
 */
private fun BillingResult.isServiceUnavailable(): Boolean =
    responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE

private fun SkuDetailsResult.isServiceUnavailable(): Boolean =
    billingResult.isServiceUnavailable()

private fun ProductDetailsResult.isServiceUnavailable(): Boolean =
    billingResult.isServiceUnavailable()

/**
 * Posts to the UI thread because callers include GlobalScope coroutines, which run on background
 * threads where a Toast can't be shown directly.
 */
internal fun Activity.showErrorToast(msg: String) {
    runOnUiThread {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }
}
