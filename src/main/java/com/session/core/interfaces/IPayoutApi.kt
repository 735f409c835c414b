/*
 * Payout requests paired with argument builders. argsAddPayout takes both an optional amount and a
 * required sum.
 */
package com.session.core.interfaces

import com.session.core.api.SimpleRequestDynamic

interface IPayoutApi {
    val payoutOptions: SimpleRequestDynamic
    fun ArgsPayoutOptions(currencyId: Int?):  Array<Any?>

    val addPayout: SimpleRequestDynamic
    fun argsAddPayout(currencyId: Int?, destinationId: Int?, amount: Int?, sum: Double) : Array<Any?>

    val addDestination: SimpleRequestDynamic
    val deleteDestination: SimpleRequestDynamic
}
