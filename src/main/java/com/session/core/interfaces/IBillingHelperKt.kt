/*
 * BillingOpt looks up the billing helper once and may hold null. Billing reuses that result and
 * throws if it is null.
 */
@file:JvmName("IBillingHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

val BillingOpt: IBillingHelper? by lazy {
    Helpers.get(IBillingHelper::class.java)
}

val Billing: IBillingHelper by lazy {
    BillingOpt!!
}
