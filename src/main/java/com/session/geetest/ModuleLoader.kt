/*
 * Registers itself as the IGeetestHelper and runs the captcha flow when a request response needs
 * one. tryInvokeCaptcha attaches ComponentActivityGeetest to the current activity and shows the
 * captcha. It parses the dialog result with jsonToData, posts it through captchaApi.postGeetest,
 * and broadcasts eventCaptchaResult or eventCaptchaError. mapHasTunnel, keyed by the activity's
 * key, marks a flow in progress, so overlapping calls for that activity return early. endOfTunnel
 * clears that mark and shows the waiting dialogs again.
 */
package com.session.geetest

import android.content.Context
import com.session.core.BaseApp
import com.session.core.activity.BaseActivity
import com.session.core.api.RequestUtil
import com.session.core.dialog.AbstractDialogView
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.interfaces.IGeetestHelper
import com.session.core.interfaces.IGeetestHelper.Companion.eventCaptchaError
import com.session.core.interfaces.IGeetestHelper.Companion.eventCaptchaResult
import com.session.core.interfaces.IGeetestHelper.DataCaptchaResult
import com.session.core.interfaces.getApi
import com.session.core.sendEvent
import com.garraria.Logger
import com.garraria.modules.Helpers
import com.garraria.modules.IModuleLoader
import com.garraria.updater.bool
import kotlinx.coroutines.delay
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

class ModuleLoader : IModuleLoader(), IGeetestHelper {

    override fun getName() = "geetest"

    /**
     * Per-activity flag: true while a captcha flow runs; a missing entry or false means none.
     */
    internal val mapHasTunnel = HashMap<Int, Boolean>()

    /**
     * The context argument is not used: the current activity's flag is read, and the result is
     * false when that activity is not a BaseActivity or has no entry.
     */
    override fun hasCaptchaDialogFor(context: Context): Boolean {
        return (BaseApp.currentActivity as? BaseActivity)?.let { activity ->
            mapHasTunnel[activity.key]
        } ?: false
    }


    override fun onLoad() {
        Helpers.register(IGeetestHelper::class.java.name, this)
    }

    /**
     * Each path that ends a flow goes through here, so the flag drops and the waiting dialogs
     * reappear together.
     */
    private fun endOfTunnel(key: Int, activity: BaseActivity) {
        mapHasTunnel[key] = false
        AbstractDialogView.showAllWaitingDialogs(activity)
    }

    /**
     * Nothing happens for a request without a response body.
     */
    override fun <D> tryInvokeCaptcha(data: RequestUtil.DataSendRequest<D>) {
        data.response ?: return

        BaseApp.launch {
            val activity = BaseApp.currentActivity as? BaseActivity ?: return@launch
            val key = activity.key

            try {
                // If the 100 ms wait throws, for example on coroutine cancellation, the flow is
                // closed before any flag is set.
                delay(100)
            } catch (e: Throwable) {
                Logger.send("ErrorCaptcha", e)
                endOfTunnel(key, activity)
                return@launch
            }

            try {
                // Check then set: only one flow per activity key passes this point until
                // endOfTunnel resets the flag.
                if (mapHasTunnel[key] == true)
                    return@launch

                mapHasTunnel[key] = true

                // An existing component is reused; a new one is initialised before being added, so
                // its helper exists before requestGeetest runs.
                var geetest = activity.component(ComponentActivityGeetest::class.java)
                if (geetest == null) {
                    geetest = ComponentActivityGeetest(activity)
                    geetest.onCreateActivity()
                    activity.addComponent(geetest)
                }

                // Malformed JSON throws and ends in the outer catch; a missing "captcha" object
                // yields null instead.
                val captcha = JSONObject(data.response)
                    .optJSONObject("captcha")

                if (captcha == null) {
                    endOfTunnel(key, activity)
                    sendEvent(eventCaptchaError)
                    return@launch
                }

                // Runs once per request, with null when the dialog failed or was closed.
                geetest.requestGeetest(captcha) { sessionKey ->
                    var show = false
                    if (sessionKey != null) {
                        // When jsonToData returns null, show stays false, and only endOfTunnel
                        // runs below, with no event sent.
                        jsonToData(sessionKey)?.also { captchaResult ->
                            mapHasTunnel[key] = false

                            val args = Args(
                                captchaResult.validate,
                                captchaResult.seccode,
                                captchaResult.challenge,
                                data.token
                            )
                            // Three states: null while no reply has come, true or false once the
                            // success or error handler has run.
                            var success: Boolean? = null
                            getApi().captchaApi.postGeetest
                                .showProgress(args) { response ->
                                    endOfTunnel(key, activity)
                                    // A missing or non-true "success" value takes the error
                                    // branch.
                                    if (response.bool("success") == true) {
                                        success = true
                                        sendEvent(eventCaptchaResult, response)
                                    } else {
                                        success = false
                                        "success=false".also { text ->
                                            Logger.send("ErrorCaptcha", "${RequestUtil.lastCurl} $response", text)
                                        }
                                        sendEvent(eventCaptchaError)
                                    }
                                }
                                .setOnError { response ->
                                    endOfTunnel(key, activity)
                                    success = false
                                    Logger.send("ErrorCaptcha", "${RequestUtil.lastCurl} ${response.data}", "PostGeetest")
                                    sendEvent(eventCaptchaError)
                                    true
                                }
                                .setCloseCallback {
                                    // Closing the progress dialog before either handler ran still
                                    // reports an error.
                                    if (success == null)
                                        sendEvent(eventCaptchaError)
                                }
                            // The flag is set back to true so the flow stays marked until the
                            // progress request's handlers call endOfTunnel.
                            show = true
                            mapHasTunnel[key] = true
                        }
                    } else {
                        Logger.send("ErrorCaptcha", "no key", "")
                        sendEvent(eventCaptchaError)
                    }
                    // Covers the null-key and parse-failure paths, which start no request.
                    if (!show)
                        endOfTunnel(key, activity)
                }

            } catch (e: Throwable) {
                // Any exception after the flag is set still resets it here, so the activity is not
                // left blocked.
                Logger.send("ErrorCaptcha", e)
                endOfTunnel(key, activity)
            }
        }
    }

    companion object DataParser {
        private const val GEETEST_CHALLENGE = "geetest_challenge"
        private const val GEETEST_VALIDATE = "geetest_validate"
        private const val GEETEST_SECCODE = "geetest_seccode"

        /**
         * getString throws when a key is missing, which returns null. For example
         * {"geetest_challenge":"a","geetest_validate":"b","geetest_seccode":"c"} yields
         * DataCaptchaResult("b", "c", "a"), in the order validate, seccode, challenge.
         */
        fun jsonToData(string: String): DataCaptchaResult? {
            try {
                val jsonObject = JSONObject(string)

                // 拿到验证相关参数
                val validate = jsonObject.getString(GEETEST_VALIDATE)
                val seccode = jsonObject.getString(GEETEST_SECCODE)
                val challenge = jsonObject.getString(GEETEST_CHALLENGE)

                return DataCaptchaResult(
                    validate,
                    seccode,
                    challenge
                )
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return null
        }
    }
}
