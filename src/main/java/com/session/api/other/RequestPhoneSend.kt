/*
 * Sends a phone request by GET and, on success, records the auth parameters and handles any tokens
 * in the reply. sendSync builds the URL from a String, two Ints, an optional check id and the
 * device identifier, and appends the cached refresh token when one exists. onSuccess saves the
 * first three args as DataParamCodeValidate, then either keeps the tokens in Tests for the test
 * paths or saves them.
 */
package com.session.api.other

import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.TokenSource
import com.session.core.api.RequestUtil
import com.session.core.data.DataParamCodeValidate
import com.session.core.data.DataResultPhoneSend
import com.session.core.utils.Tests
import com.garraria.DeviceIdentifier
import com.garraria.updater.EMethod
import com.garraria.updater.Request

class RequestPhoneSend : Request<DataResultPhoneSend>(
    DataResultPhoneSend::class.java,
    "PhoneSend"
) {

    override fun isSuccess(result: Response<DataResultPhoneSend>): Boolean {
        return result.data.isHttpOk()
    }

    override fun onSuccess(result: Response<DataResultPhoneSend>) {
        super.onSuccess(result)
        with(result.args) {
            Core.lastAuthParams.save(
                DataParamCodeValidate(
                    this[0] as String,
                    this[1] as Int,
                    this[2] as Int
                )
            )
        }

        if (result.data?.access_token != null && result.data?.refresh_token != null) {
            when {
                Tests.PhoneSendError404 -> {
                    DataResultPhoneSend().also {
                        it.code_raw = 404
                    }

                    // Under this test flag the tokens are kept in Tests rather than saved, so
                    // RequestLogin's test path can return them.
                    Tests.PhoneSendError404_tempAccessToken = result.data.access_token
                    Tests.PhoneSendError404_tempRefreshToken = result.data.refresh_token
                }
                // Kept for RequestCodeSend, which returns these tokens under the same flag.
                Tests.DoHasNotTokenInPhoneSend -> {
                    Tests.PhoneSendError404_tempAccessToken = result.data.access_token
                    Tests.PhoneSendError404_tempRefreshToken = result.data.refresh_token
                }
                else -> {
                    Core.saveToken(
                        result.data.access_token!!, result.data.refresh_token,
                        when (result.args.getOrNull(3) as? String) {
                            null -> TokenSource.Phone
                            else -> TokenSource.SmsRu
                        }
                    )
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun sendSync(vararg args: Any?): DataResultPhoneSend {
        val url: String = CoreConst.tokenPhone(
            args[0] as String,
            args[1] as Int,
            args[2] as Int,
            null,
            DeviceIdentifier.ID(),
            check_id = args.getOrNull(3) as? String
        )
        // The refresh token is appended only when one is cached; otherwise the URL is left
        // unchanged.
        var urlRefresh: String = url.let {
            with(Core) {
                if (refreshToken.hasCache())
                    it + "&refresh_token=${refreshToken.get()}"
                else it
            }
        }
        RequestUtil.timeouts[RequestPhoneSend::class.java.simpleName] = 60 * 1000

        // The token argument is null here, while RequestCodeSend and RequestLogin pass Core.token.
        return RequestUtil.Load(RequestPhoneSend::class.java.simpleName, DataResultPhoneSend::class.java, urlRefresh, EMethod.Get, null, true, null, null, null, true)
    }
}
