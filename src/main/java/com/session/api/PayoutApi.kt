/*
 * Declares payout endpoints under payout/v2 as request templates built on first access through
 * lazy. They cover listing payout options, adding a payout, and adding or deleting a payout
 * destination. The argument helpers return arrays whose positions match the numbered placeholders
 * in each path or body.
 */
package com.session.api

import com.session.core.api.SimpleRequestDynamic
import com.session.core.extensions.Args
import com.session.core.interfaces.IPayoutApi
import com.garraria.updater.EMethod
import com.garraria.updater.JsonBuilder

class PayoutApi : IPayoutApi
{

    // The %0 query value is the single entry from ArgsPayoutOptions, and it may be null.
    override val payoutOptions by lazy { SimpleRequestDynamic("PayoutOptions",
                                                             "payout/v2/payoutOptions?converted_balance_currency_id=%0",
                                                             1, true) }


    override fun ArgsPayoutOptions(convertedBalanceCurrencyId: Int?) = arrayOf<Any?>(convertedBalanceCurrencyId)


    // The body fields take %0 to %3 in the order argsAddPayout returns them: currencyId, methodId,
    // destinationId and amount. Only amount is non-nullable.
    override val addPayout by lazy { SimpleRequestDynamic("PayoutAdd",
                                                         "payout/v2/addPayout",
                                                         method = EMethod.Post,
                                                         container = JsonBuilder.create()
                                                                           .set("currency_id", "%0")
                                                                           .set("method_id", "%1")
                                                                           .set("destination_id", "%2")
                                                                           .set("amount", "%3")) }


    override fun argsAddPayout(currencyId: Int?, methodId: Int?, destinationId: Int?, amount: Double) = arrayOf<Any?>(currencyId, methodId, destinationId, amount)

    // The whole POST body is taken from the first argument, and this class has no helper that
    // builds it.
    override val addDestination by lazy() { SimpleRequestDynamic("PayoutAddDestination", "payout/v2/addDestination", method = EMethod.Post, container = "%0") }

    // The destination id goes into the path as %0, and no body template is given.
    override val deleteDestination by lazy { SimpleRequestDynamic("PayoutDeleyeDestination", "payout/v2/deleteDestination/%0", method = EMethod.Delete) }
}
