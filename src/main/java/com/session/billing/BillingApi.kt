/*
 * Holds one shared instance of each billing request, and each is created only on first access
 * through a lazy delegate.
 */
package com.session.billing

import com.session.billing.api.RequestPrice
import com.session.billing.api.RequestPriceList
import com.session.billing.api.RequestRechargeCards
import com.session.billing.api.RequestSubscription

object BillingApi {
    val priceList by lazy { RequestPriceList() }
    val price by lazy { RequestPrice() }
    val rechargeCards by lazy { RequestRechargeCards() }
    val subscription by lazy { RequestSubscription() }
}
