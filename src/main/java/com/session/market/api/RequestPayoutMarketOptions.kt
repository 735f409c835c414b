/*
 * Fetches the payout options for one store with a GET request and saves the response.
 */
package com.session.market.api

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.garraria.updater.EMethod

object RequestPayoutMarketOptions : RequestDynamic() {
    override fun getUrl(vararg args: Any?): String {
        // Argument 0 is the store id, sent as the store_id query parameter.
        return "${CoreConst.Domain()}payout/payoutMarketOptions?store_id=${args[0]}"
    }

    override fun getMethod(vararg args: Any?): EMethod {
        return EMethod.Get
    }

    override fun getContainer(vararg args: Any?): Any? {
        return null
    }

    override fun isNeedSave(vararg args: Any?): Boolean {
        return true
    }
}
