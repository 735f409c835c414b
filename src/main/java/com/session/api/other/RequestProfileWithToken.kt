/*
 * Reads or updates the user profile on the users endpoint using a token passed as args[0] instead
 * of the stored one. A single argument sends a GET; more arguments send a PUT whose user object
 * takes positions 1 to 8, skipping null values. isSuccess here accepts any OK HTTP status rather
 * than only code 200.
 */
package com.session.api.other

import com.session.core.CoreConst
import com.session.core.api.RequestUtil
import com.session.core.data.DataResultProfile
import com.session.core.interfaces.IUserApi
import com.garraria.updater.EMethod
import com.garraria.updater.Request

class RequestProfileWithToken : IUserApi.IRequestProfileWithToken() {
    /**
     * Gives a token-only argument list, so sendSync issues the GET.
     */
    override fun Args(token: String): Array<Any?> {
        return Request.Args(token)
    }

    override fun isTest(vararg args: Any?): Boolean {
        return false
    }

    override fun getCacheType(): Int {
        return 1
    }

    override fun isSuccess(result: Request.Response<DataResultProfile>): Boolean {
        return result.data.isHttpOk
    }

    @Throws(InterruptedException::class)
    override fun sendSync(vararg args: Any?): DataResultProfile? {
        // args[0] — токен
        val url = CoreConst.Domain() + "users"
        if (args.size > 1) {
            val json = com.garraria.jsonobj.JSONObject()
            val user = com.garraria.jsonobj.JSONObject()
            // Each present value is cast to its expected type, String or Int, so a value of
            // another type throws ClassCastException.
            if (args[1] != null) user.put("name", args[1] as String)
            if (args[2] != null) user.put("surname", args[2] as String)
            if (args[3] != null) user.put("birthDate", (args[3] as String?)!!)
            if (args[4] != null) user.put("city", args[4] as Int)
            if (args[5] != null) user.put("gender", args[5] as Int)
            if (args[6] != null) user.put("photo", args[6] as String)
            // Size checks make language and email optional: a call with the token and six fields
            // omits both.
            if (args.size > 7 && args[7] != null) user.put("language", args[7] as Int)
            if (args.size > 8 && args[8] != null) user.put("email", args[8] as String)
            json.put("user", user)
            // The caller's token, not Core.Token, goes with the request.
            return RequestUtil.Load(
                RequestProfileWithToken::class.java.simpleName,
                DataResultProfile::class.java,
                url,
                EMethod.Put,
                json,
                true,
                null,
                null,
                args[0] as String,
                true
            )
        }
        return RequestUtil.Load(
            RequestProfileWithToken::class.java.simpleName,
            DataResultProfile::class.java,
            url,
            EMethod.Get,
            null,
            true,
            null,
            null,
            args[0] as String,
            true
        )
    }

    override fun sendTestSync(vararg args: Any?): DataResultProfile? {
        val res = DataResultProfile()
        res.code_raw = 404
        return res
    }
}
