/*
 * Declares the captcha contract: try a captcha for a pending request and check whether a context
 * has a captcha dialog, with two companion event ids for results and errors.
 */
package com.session.core.interfaces

import android.content.Context
import com.session.core.api.RequestUtil
import com.garraria.EventsUtils

interface IGeetestHelper {
    class DataCaptchaResult constructor(val validate: String, val seccode: String, val challenge: String)

    fun <D: Any?>tryInvokeCaptcha(request: RequestUtil.DataSendRequest<D>)
    fun hasCaptchaDialogFor(context: Context): Boolean

    companion object {
        val eventCaptchaResult = EventsUtils.Id("IGeetestHelper_eventCaptchaResult")
        val eventCaptchaError = EventsUtils.Id("IGeetestHelper_eventCaptchaError")
    }
}
