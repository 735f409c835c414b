/*
 * Defines a singleton request that builds a token-code URL from the caller's arguments and the
 * device ID, then loads it synchronously with the current core token.
 */
package com.session.partner_registration

import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.api.RequestUtil
import com.session.core.data.DataResultCodeSend
import com.garraria.DeviceIdentifier
import com.garraria.updater.EMethod
import com.garraria.updater.Request

object RequestPartnerCodeSend : Request<DataResultCodeSend>(DataResultCodeSend::class.java, "RequestPartnerCodeSend") {

    /**
     * Success needs an HTTP OK result with both access_token and refresh_token present.
     */
    override fun isSuccess(result: Request.Response<DataResultCodeSend>): Boolean = result.data.isHttpOk && result.data.access_token != null && result.data.refresh_token != null

    @Throws(InterruptedException::class)
    override fun sendSync(vararg args: Any?): DataResultCodeSend {
        // args must hold a String, an Int, an Int and a String at indexes 0 to 3; a shorter array
        // or other types throw on the cast.
        val url = CoreConst.tokenCode(args[0] as String, args[1] as Int, args[2] as Int, args[3] as String, null, DeviceIdentifier.ID() + "_v")
        return RequestUtil.Load(RequestPartnerCodeSend::class.java.simpleName, DataResultCodeSend::class.java, url, EMethod.Get, null, false, null, null, Core.token.get(), true)
    }

}
