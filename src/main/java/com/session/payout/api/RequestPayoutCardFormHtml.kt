/*
 * Requests the payout card form with a GET that has no body. It wraps the raw response text in a
 * JSON object so that the HTML reaches callers as a parsed "html" field.
 */
package com.session.payout.api

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.garraria.jsonobj.JSONObject
import com.garraria.updater.EMethod

object RequestPayoutCardFormHtml : RequestDynamic() {


    override fun getUrl(vararg args: Any?): String {
        return CoreConst.Domain() + "payout/getCardFormHtml"
    }

    override fun getMethod(vararg args: Any?): EMethod {
        return EMethod.Get
    }

    override fun getContainer(vararg args: Any?): Any? {
        return null
    }

    /**
     * The response is not JSON. Putting it under "html" lets the JSON-based result handling read
     * it.
     */
    override fun getWholeBody(str: String): String {
        return JSONObject().apply {
                put("html", str)
        }.toString()
    }
}
