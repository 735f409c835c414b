/*
 * Resumes the waiting continuation with true when the consume response code is OK and false
 * otherwise; the returned purchase token is not used.
 */
package com.session.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ConsumeResultListener(
    private val continuation: Continuation<Boolean>
) : ConsumeResponseListener {
    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
        val success = billingResult.responseCode == BillingClient.BillingResponseCode.OK
        continuation.resume(success)
    }
}
