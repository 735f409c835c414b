/*
 * Declares payout endpoints for the personal store as lazily built requests, paired with args
 * helpers that pack call values into arrays whose order matches the %0, %1 and %2 slots of the
 * matching request.
 */
package com.session.api

import com.session.core.api.SimpleRequestDynamic
import com.session.core.extensions.Args
import com.session.core.extensions.json
import com.session.core.interfaces.IPersonalStorePayoutApi
import com.garraria.updater.EMethod

class PersonalStorePayoutApi : IPersonalStorePayoutApi {
    override fun argsPayoutOptions(convertedBalanceCurrencyId: Int?) =
        arrayOf<Any?>(convertedBalanceCurrencyId)

    override val payoutOptions: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            "PersonalStorePayoutApi_PayoutOptions",
            "market/personal-store/payout/payoutOptions?converted_balance_currency_id=%0",
            1, true
        )
    }


    override fun argsAddPayout(currencyId: Int?, destinationId: Int?, amount: Double) =
        arrayOf<Any?>(currencyId, destinationId, amount)

    /**
     * The JSON body maps currency_id, destination_id and amount to slots %0 to %2, the same order
     * argsAddPayout uses.
     */
    override val addPayout: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            "PersonalStorePayoutApi_AddPayout", "market/personal-store/payout/addPayout", null, false, EMethod.Post,
            json()
                .set("currency_id", "%0")
                .set("destination_id", "%1")
                .set("amount", "%2")
        )
    }

    /**
     * The whole body is the single %0 slot, so the caller supplies the complete destination
     * payload.
     */
    override val addDestination: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            "PersonalStorePayoutApi_AddDestination", "market/personal-store/payout/addDestination",
            null, false, EMethod.Post, "%0"
        )
    }

    /**
     * The destination id goes into the path rather than into a body.
     */
    override val deleteDestination: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            "PersonalStorePayoutApi_DeleteDestination", "market/personal-store/payout/deleteDestination/%0",
            null, false, EMethod.Delete
        )
    }
}
