/*
 * Defines a singleton request that builds a token-phone URL from the caller's arguments and the
 * device ID, then loads it synchronously with the current core token.
 */
package com.session.partner_registration

import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.api.RequestUtil
import com.session.core.data.DataResultPhoneSend
import com.garraria.DeviceIdentifier
import com.garraria.updater.EMethod
import com.garraria.updater.Request

object RequestPartnerPhoneSend : Request<DataResultPhoneSend>(DataResultPhoneSend::class.java, "RequestPartnerPhoneSend") {

    override fun isSuccess(result: Request.Response<DataResultPhoneSend>): Boolean {
        // HTTP OK alone counts as success here; no tokens are checked, unlike
        // RequestPartnerCodeSend.
        return result.data.isHttpOk
    }

    @Throws(InterruptedException::class)
    override fun sendSync(vararg args: Any?): DataResultPhoneSend {
        // args[0] must be a String and args[1] and args[2] Ints, or the casts throw; the device ID
        // gets a "_v" suffix.
        val url = CoreConst.tokenPhone(
            args[0] as String,
            args[1] as Int,
            args[2] as Int,
            null,
            DeviceIdentifier.ID() + "_v",
            null
        )

        return RequestUtil.Load(RequestPartnerPhoneSend::class.java.simpleName, DataResultPhoneSend::class.java, url, EMethod.Get, null, true, null, null, Core.token.get(), true)
    }
}
