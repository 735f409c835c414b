/*
 * Sends a PATCH to market/orders/{id}/paymentUrl for an existing order; Args wraps the id so that
 * it lands in args[0], which getUrl reads.
 */
package com.session.market.api

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.Request

object RequestMarketPostExistOrder : RequestDynamic() {
    fun Args(id: Int): Array<Any> {
        return Request.Args(id)
    }

    override fun getContainer(vararg args: Any?): Any? {
        return null
    }

    override fun getMethod(vararg args: Any?): EMethod {
        return EMethod.Patch
    }

    override fun getUrl(vararg args: Any?): String {
        return CoreConst.Domain() + "market/orders/${args[0]}/paymentUrl"
    }
}
