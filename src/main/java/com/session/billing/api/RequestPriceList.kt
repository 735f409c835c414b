/*
 * Describes a GET request for the price-list path of the domain, with no body and with saving
 * turned on.
 */
package com.session.billing.api

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.garraria.updater.EMethod

class RequestPriceList : RequestDynamic() {
    override fun getUrl(vararg args: Any?) = CoreConst.Domain() + "price-list"

    override fun getContainer(vararg args: Any?): String? = null
    override fun getMethod(vararg args: Any?) = EMethod.Get
    override fun isNeedSave(vararg args: Any?): Boolean = true
}
