/*
 * Captcha API as three request objects: Geetest get and post, plus banme.
 */
package com.session.core.interfaces

import com.session.core.api.SimpleRequestDynamic

interface ICaptchaApi {
    val getGeetest: SimpleRequestDynamic
    val postGeetest: SimpleRequestDynamic
    val banme: SimpleRequestDynamic
}
