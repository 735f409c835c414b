/*
 * Mirrors the payout API for personal stores, but argsAddPayout here takes only a currency, a
 * destination and a sum.
 */
package com.session.core.interfaces

import com.session.core.api.SimpleRequestDynamic

interface IPersonalStorePayoutApi {
    val payoutOptions: SimpleRequestDynamic
    fun argsPayoutOptions(currencyId: Int?): Array<Any?>

    val addPayout: SimpleRequestDynamic
    fun argsAddPayout(currencyId: Int?, destinationId: Int?, sum: Double) : Array<Any?>

    val addDestination: SimpleRequestDynamic
    val deleteDestination: SimpleRequestDynamic
}
