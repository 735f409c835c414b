/*
 * Builds a budget transfer request from three positional arguments: amount, member id and HTTP
 * method. With Get both values go into the query string, and with Post they go into a JSON body
 * instead.
 */
package com.session.billing.api

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.JsonBuilder

object RequestBudgetTransfer: RequestDynamic() {
    
    override fun getUrl(vararg args: Any?): String {
        // args[2] is cast without a check, so callers must always pass a third argument that is an
        // EMethod; the first two become null when missing or of another type.
        return BudgetTransfer(args.getOrNull(0) as? Int, args.getOrNull(1) as? String, args[2] as EMethod)
    }

    fun BudgetTransfer(amount: Int?, memberId: String?, method: EMethod) : String {
        val url = CoreConst.Domain() + "budget/transfer"
        // For Get with amount 5 and member id m1, the result is the domain plus
        // budget/transfer?amount=5&member_id=m1; a null value is written as the text null.
        return if (method == EMethod.Get) url + "?amount=" + amount + "&member_id=" + memberId else url
    }

    override fun getContainer(vararg args: Any?): Any? {
        // Only Post carries a body, built from the same two fields, and any other method sends
        // none.
        return if (args[2] as EMethod == EMethod.Post)
            JsonBuilder.create().set("amount", args.getOrNull(0) as? Int).set("member_id", args.getOrNull(1) as? String).toString() else null
    }

    override fun getMethod(vararg args: Any?): EMethod {
        return args[2] as EMethod
    }

    override fun isNeedSave(vararg args: Any?): Boolean {
        return false
    }
}
