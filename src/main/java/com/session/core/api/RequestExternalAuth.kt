/*
 * Requests tokens from an external source with a GET to the URL built by CoreConst.tokenExternal
 * from three args. The timeout stored for this request is 60000. When the HTTP response is OK and
 * carries both an access and a refresh token, onSuccess saves them tagged as TokenSource.External.
 */
package com.session.core.api

import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.TokenSource
import com.session.core.data.DataResultPhoneSend
import com.garraria.updater.EMethod
import com.garraria.updater.Request

object RequestExternalAuth : Request<DataResultPhoneSend>(DataResultPhoneSend::class.java, RequestExternalAuth::class.java.simpleName) {

    override fun isSuccess(result: Request.Response<DataResultPhoneSend>): Boolean {
        return result.data.isHttpOk
    }

    override fun onSuccess(result: Request.Response<DataResultPhoneSend>) {
        super.onSuccess(
            result
        )
        val dataResult = result.data
        // The token is saved only when both tokens are present. A response with just one of them
        // changes nothing.
        if (dataResult != null && dataResult.access_token != null && dataResult.refresh_token != null) {
            val token = dataResult.access_token!!
            Core.saveToken(token, dataResult.refresh_token!!, TokenSource.External)
        }
    }
    @Throws(InterruptedException::class)
    override fun sendSync(vararg args: Any): DataResultPhoneSend {
        val url = CoreConst.tokenExternal(args[0] as Int, args[1] as Int, args[2] as String)
        RequestUtil.timeouts[RequestExternalAuth::class.java.simpleName] = 60000

        return RequestUtil.Load(RequestExternalAuth::class.java.simpleName, DataResultPhoneSend::class.java, url, EMethod.Get, null, true, null, null, null, true)
    }

    /**
     * The order must match the casts in sendSync: Int, Int, String.
     */
    fun args(ret: Int, city_id: Int, token: String) = arrayOf<Any>(ret, city_id, token)
}
