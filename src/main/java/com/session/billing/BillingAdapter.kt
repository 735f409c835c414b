/*
 * Wraps a Play Billing client for one-time in-app products and turns its async callbacks into
 * blocking calls. Each query suspends inside runBlocking until one of the listener classes resumes
 * the continuation. Building the adapter creates the client and starts connecting. A successful
 * setup sets isClientInitialized and notifies the callback, and a disconnect clears the flag.
 * Purchase updates go straight to the callback until release() clears it and ends the connection.
 */
package com.session.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.session.core.activity.BaseActivity
import com.session.core.utils.toFullString
import com.garraria.Logger
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.runBlocking

class BillingAdapter(
    activity: BaseActivity,
    private var callback: Callback?
) {

    interface Callback {
        fun onPurchase(purchases: List<Purchase>)
        fun onBillingInitialized()
    }

    private val client: BillingClient

    init {
        client = BillingClient.newBuilder(activity)
            .enablePendingPurchases()
            .setListener { _, purchases -> purchases?.let { this.callback?.onPurchase(purchases) } }
            .build()
        // Connecting starts at construction, so onBillingInitialized arrives later from the
        // client's setup callback.
        initializeIfNeed()
    }

    /**
     * Blocks the calling thread until ConsumeResultListener resumes, giving true only for an OK
     * response code.
     */
    fun consume(purchase: Purchase): Boolean {
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        return runBlocking {
            suspendCoroutine { continuation ->
                client.consumeAsync(
                    consumeParams,
                    ConsumeResultListener(continuation)
                )
            }
        }
    }

    /**
     * Set only by a successful setup and reset on disconnect; purchase() does nothing while it is
     * false.
     */
    private var isClientInitialized = false

    /**
     * Once connected, further calls do nothing; after a disconnect, a new call starts a fresh
     * connection attempt.
     */
    fun initializeIfNeed() {
        if (!isClientInitialized) {
            try {
                client.startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            isClientInitialized = true
                            callback?.onBillingInitialized()
                        } else {
                            // A failed setup is only logged and leaves the flag false, so
                            // purchase() keeps returning early.
                            Logger.send("ErrorBilling", billingResult.toFullString(), "Connection")
                        }
                    }

                    override fun onBillingServiceDisconnected() {
                        isClientInitialized = false
                    }

                })
            } catch (e: Throwable) {
                Logger.send("ErrorBilling", e)
            }
        }
    }

    fun isInitialized() = isClientInitialized

    /**
     * True when any INAPP purchase from queryPurchases lists the sku among its skus; it blocks the
     * same way queryPurchases does.
     */
    fun isPurchased(sku: String) = queryPurchases().find { sku in it.skus } != null

    fun purchase(activity: BaseActivity, sku: String) {
        if (!isInitialized()) return

        // Returns silently when the query yields null or an empty list, so the flow launches only
        // with real SkuDetails.
        val skuDetail = querySkuDetail(sku) ?: return

        val flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetail)
            .build()

        client.launchBillingFlow(activity, flowParams)
    }

    private fun querySkuDetail(sku: String) = querySkuDetails(listOf(sku))?.firstOrNull()

    /**
     * Queries only the INAPP type; the result is whatever SkuDetailsListener passes on, whatever
     * the response code.
     */
    fun querySkuDetails(skus: List<String>): List<SkuDetails>? = runBlocking {
        suspendCoroutine { continuation ->
            val params = SkuDetailsParams.newBuilder()
                .setSkusList(skus)
                .setType(BillingClient.SkuType.INAPP)
                .build()

            client.querySkuDetailsAsync(params, SkuDetailsListener(continuation))
        }
    }

    fun queryPurchases(): List<Purchase> = runBlocking {
        suspendCoroutine { continuation ->
            client.queryPurchasesAsync(
                BillingClient.SkuType.INAPP,
                QueryPurchasesListener(continuation)
            )
        }
    }

    fun release() {
        // Clearing the callback before ending the connection means updates arriving during
        // shutdown reach no one.
        callback = null
        client.endConnection()
    }
}
