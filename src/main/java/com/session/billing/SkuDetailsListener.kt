/*
 * Resumes the waiting continuation with the SKU details list exactly as received, including null,
 * without checking the billing result code.
 */
package com.session.billing

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class SkuDetailsListener(
    private val continuation: Continuation<List<SkuDetails>?>
) : SkuDetailsResponseListener {
    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetails: List<SkuDetails>?) {
        continuation.resume(skuDetails)
    }
}
