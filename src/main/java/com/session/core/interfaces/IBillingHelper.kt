/*
 * Billing contract covering support and subscription checks, and setup with a play key and a
 * debug-mode switch. It also exposes request objects for subscriptions and price lists, plus
 * factories for a market screen View and a no-subscription data item.
 */
package com.session.core.interfaces

import android.content.Context
import android.view.View
import com.session.core.api.RequestDynamic

interface IBillingHelper {
    val subscriptionHelper: ISubscriptionHelper?
    val subscriptionApi: RequestDynamic
    val priceListApi: RequestDynamic
    fun isBillingSupported(): Boolean
    fun setup(playKey: String, enabledInDebugMode: Boolean)
    fun hasSubscription(): Boolean
    fun createSessiaMarketScreen(context: Context): View
    fun createDataItemNoSubscription(): Any
}
