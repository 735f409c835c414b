/*
 * Sends a POST to the users/callSmsCode endpoint with a JSON body of phone_number and phone_id.
 * These are taken from the first two args as strings, in the order Args builds them.
 */
package com.session.core.api

import com.session.core.CoreConst
import com.garraria.updater.EMethod
import com.garraria.updater.JsonBuilder
import com.garraria.updater.Request

object RequestCallSmsCode : RequestDynamic() {

    override fun getMethod(vararg args: Any?): EMethod {
        return EMethod.Post
    }

    override fun getUrl(vararg args: Any?): String {
        return CoreConst.Domain() + "users/callSmsCode"
    }

    override fun getContainer(vararg args: Any?): Any {
        return JsonBuilder.create().set("phone_number", args[0] as String)
                .set("phone_id", args[1] as String).toString()
    }

    fun Args(phone_number: String, phone_id: String) = Request.Args(phone_number, phone_id)
}
