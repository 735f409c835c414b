/*
 * Fetches access and refresh tokens with a GET built from four positional arguments (String, Int,
 * Int, String) and the device identifier, then saves any access token it receives with source
 * Phone. A test flag can swap the server result for tokens that RequestPhoneSend kept earlier.
 */
package com.session.api.other

import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.TokenSource
import com.session.core.api.RequestUtil
import com.session.core.data.DataResultCodeSend
import com.session.core.utils.Tests
import com.garraria.DeviceIdentifier
import com.garraria.updater.EMethod
import com.garraria.updater.Request

class RequestCodeSend : Request<DataResultCodeSend>(DataResultCodeSend::class.java, "CodeSend") {

    override fun isSuccess(result: Response<DataResultCodeSend>): Boolean {
        // Success needs an HTTP-OK status and both tokens, so a 200 reply missing either token
        // still counts as a failure.
        return result.data.isHttpOk() && result.data.access_token != null && result.data.refresh_token != null
    }

    override fun sendSync(vararg args: Any?): DataResultCodeSend {
        val url: String = CoreConst.tokenCode(
            args[0] as String,
            args[1] as Int,
            args[2] as Int,
            args[3] as String,
            null,
            DeviceIdentifier.ID()
        )
        RequestUtil.timeouts[RequestCodeSend::class.java.simpleName] = 60 * 1000
        var data =
            RequestUtil.Load(
                RequestCodeSend::class.java.simpleName,
                DataResultCodeSend::class.java,
                url,
                EMethod.Get,
                null,
                false,
                null,
                null,
                Core.token.get(),
                true
            )
        // When this test flag is on, the loaded result is discarded and replaced by a 200 result
        // carrying the tokens that RequestPhoneSend.onSuccess stored in Tests.
        if (Tests.DoHasNotTokenInPhoneSend) {
            data = DataResultCodeSend()
            data.code_raw = 200
            data.access_token = Tests.PhoneSendError404_tempAccessToken
            data.refresh_token = Tests.PhoneSendError404_tempRefreshToken
        }
        if (data?.access_token != null) {
            Core.saveToken(data.access_token!!, data.refresh_token, TokenSource.Phone)
        }
        return data
    }
}
