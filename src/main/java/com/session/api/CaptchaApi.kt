/*
 * Declares three lazily created captcha requests. The post request fills three geetest body fields
 * from arguments 0 to 2, and its subclass lets a fourth argument supply the access token instead.
 */
package com.session.api

import com.session.core.api.SimpleRequestDynamic
import com.session.core.extensions.json
import com.session.core.interfaces.ICaptchaApi
import com.garraria.updater.EMethod

class CaptchaApi : ICaptchaApi {

    override val getGeetest by lazy {
        SimpleRequestDynamic("CaptchaApi_GetGeetest", "captcha/geetest")
    }
    override val postGeetest by lazy {
        object : SimpleRequestDynamic("CaptchaApi_PostGeetest", "captcha/geetest", method = EMethod.Post,
            container = json()
                .set("geetest_validate", "%0")
                .set("geetest_seccode", "%1")
                .set("geetest_challenge", "%2")) {
            override fun getAccessToken(vararg args: Any?): String? {
                // If the fourth argument is absent or not a String, the default token lookup is
                // used.
                val token = args.getOrNull(3) as? String
                return token ?: return super.getAccessToken(*args)
            }
        }
    }

    override val banme by lazy {
        SimpleRequestDynamic("CaptchaApi_Banme", "captcha/banme")
    }

}
