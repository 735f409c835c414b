/*
 * Describes the recharge-cards list request, which reads its entries from the items array and keys
 * them by id.
 */
package com.session.billing.api

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.IListRequest
import com.garraria.updater.Request

class RequestRechargeCards : RequestDynamic(), IListRequest {
    init {
        setArrayName("items", true)
    }

    /**
     * With no arguments this is a GET; any argument makes it a POST.
     */
    override fun getMethod(vararg args: Any?) = if (args.isEmpty()) EMethod.Get else EMethod.Post

    override fun getUpdateArgs(vararg args: Any?) = Request.EmptyArgs

    override fun getDownUpdateArgs(vararg args: Any?): Array<Any?>? = null

    override fun getList(vararg args: Any?) = createList("id", *args)

    override fun getUrl(vararg args: Any?) = CoreConst.Domain() + "recharge-cards"

    /**
     * The body is the first argument when it is a String; any other value, or no argument, gives
     * no body.
     */
    override fun getContainer(vararg args: Any?): String? = try {
        args[0] as String
    } catch (e: Throwable) {
        null
    }

    /**
     * The list never reports more pages.
     */
    override fun hasMore(vararg args: Any?) = false
}
