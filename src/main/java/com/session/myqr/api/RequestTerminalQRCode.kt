/*
 * Builds a POST request to CoreConst.Domain() plus terminal/qrcode whose body is the single string
 * argument, sent unchanged when it parses as JSON.
 */
package com.session.myqr.api

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.session.core.extensions.json
import com.garraria.jsonobj.JSONObject
import com.garraria.updater.EMethod

object RequestTerminalQRCode : RequestDynamic() {
    /**
     * Callers pass this array as args, and getContainer reads the body back from index 0 as a
     * String.
     */
    fun Args(body: String) = arrayOf<Any>(body)

    override fun getContainer(vararg args: Any?): Any? {
        val body = args[0] as String
        var check: JSONObject? = null

        try {
            check = JSONObject(body)
        } catch (e: Throwable) {
        }

        // A body that is not JSON is wrapped into {"m": body}
        if (check == null) return json().set("m", body).toString()
        else return body
    }

    override fun getMethod(vararg args: Any?): EMethod {
        return EMethod.Post
    }

    override fun getUrl(vararg args: Any?): String {
        return CoreConst.Domain() + "terminal/qrcode"
    }
}
