/*
 * Logs in with a GET built from three string arguments and turns the reply into either saved
 * tokens or an error message. sendSync hands off to sendSyncGet, which either builds a fake result
 * from tokens kept in Tests or loads the real one, then normalises it. isSuccess checks only the
 * HTTP status, and results are never saved.
 */
package com.session.api.other

import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.TokenSource
import com.session.core.api.RequestUtil
import com.session.core.data.DataResultPhoneSend
import com.session.core.utils.Tests
import com.garraria.ScreenUtils
import com.garraria.updater.EMethod
import com.garraria.updater.Request

class RequestLogin : Request<DataResultPhoneSend>(
    DataResultPhoneSend::class.java,
    "RequestLogin"
) {

    override fun isSuccess(result: Response<DataResultPhoneSend>): Boolean {
        return result.data.isHttpOk()
    }

    override fun sendSync(vararg args: Any?): DataResultPhoneSend {
        return sendSyncGet(*args)
    }

    private fun sendSyncGet(vararg args: Any?): DataResultPhoneSend {
        val url: String = CoreConst.tokenLogin(
            args[0] as String,
            args[1] as String,
            args[2] as String,
            null
        )
        val data: DataResultPhoneSend
        // On the test path it waits 300 ms and returns a 200 result with the tokens
        // RequestPhoneSend stored, without calling the server.
        if (Tests.PhoneSendError404) {
            sleep(300)
            data = DataResultPhoneSend()
            data.code_raw = 200
            data.access_token = Tests.PhoneSendError404_tempAccessToken
            data.refresh_token = Tests.PhoneSendError404_tempRefreshToken
        } else {
            data = RequestUtil.Load(
                RequestLogin::class.java.simpleName,
                DataResultPhoneSend::class.java,
                url,
                EMethod.Get,
                null,
                true,
                null,
                null,
                Core.token.get(),
                true
            )
        }
        // There are three outcomes. An OK reply with both tokens saves them with source Login. An
        // OK reply without them is rewritten to 400 with the localised "error" string, so
        // isSuccess fails. Any other status uses error_description when it is present.
        if (data.isHttpOk() && data.access_token != null && data.refresh_token != null) {
            Core.saveToken(
                data.access_token!!,
                data.refresh_token,
                TokenSource.Login
            )
        } else if (data.isHttpOk()) {
            data.code_raw = 400
            data.error = ScreenUtils.getStr("error")
        } else {
            data.error = data.error_description ?: data.error
        }
        return data
    }

    override fun isNeedSave(vararg args: Any): Boolean {
        return false

    }

    override fun getCacheType(): Int {
        return 1

    }
}
