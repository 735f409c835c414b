/*
 * Passes the purchase list from the client's response to the waiting continuation unchanged and
 * ignores the result code, so a failed query still resumes.
 */
package com.session.billing

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class QueryPurchasesListener(
    private val continuation: Continuation<List<Purchase>>
) : PurchasesResponseListener {
    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>) {
        continuation.resume(purchases)
    }
}
