/*
 * Sends a GET to users/all_logout with the current token from Core.token. The StringLookup returns
 * "{}" for every input, and success is judged only by the HTTP status.
 */
package com.session.core.api

import com.session.core.Core
import com.session.core.CoreConst
import com.garraria.updater.EMethod
import com.garraria.updater.Request
import com.garraria.updater.ResponceData
import com.garraria.updater.StringLookup

object RequestLogout : Request<ResponceData>(ResponceData::class.java, "Logout") {

    override fun isSuccess(result: Request.Response<ResponceData>): Boolean {
        return result.data.isHttpOk
    }

    @Throws(InterruptedException::class)
    override fun sendSync(vararg args: Any): ResponceData {
        return RequestUtil.Load(RequestLogout::class.java.simpleName, ResponceData::class.java, CoreConst.Domain() + "users/all_logout", EMethod.Get, null, true,
                StringLookup { s -> "{}" },
                null,
                Core.token.get(),
                true)
    }

}
