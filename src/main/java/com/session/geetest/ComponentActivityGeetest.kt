/*
 * Wraps the GT3 captcha helper as a component of one activity. onCreateActivity builds the helper
 * and its config with a listener. requestGeetest stores the captcha JSON and a callback, then
 * starts the custom flow. When the dialog's button is clicked, the listener feeds the stored JSON
 * to the config. The callback gets the dialog result string, or null on load failure or close, and
 * is cleared after its first call so it reports at most once. onCreateActivity must run before
 * requestGeetest or onDestroyActivity, because gt3GeetestUtils is lateinit.
 */
package com.session.geetest

import androidx.annotation.Keep
import com.geetest.sdk.GT3ConfigBean
import com.geetest.sdk.GT3ErrorBean
import com.geetest.sdk.GT3GeetestUtils
import com.geetest.sdk.GT3Listener
import com.session.core.AppConst
import com.session.core.activity.BaseActivity
import com.session.core.components.IComponentActivity
import com.garraria.ScreenUtils
import org.json.JSONObject

@Keep
class ComponentActivityGeetest(baseActivity: BaseActivity) : IComponentActivity(baseActivity) {

    /**
     * Captcha data saved by requestGeetest and read later in onButtonClick; null until the first
     * request.
     */
    private var captcha: JSONObject? = null
    /**
     * Callback for the request in progress; set to null once invoked so later listener events skip
     * it.
     */
    private var callback: ((sessionKey: String?) -> Unit)? = null
    private lateinit var gt3GeetestUtils: GT3GeetestUtils

    override fun onCreateActivity() {
        gt3GeetestUtils = GT3GeetestUtils(baseActivity)
        // 配置bean
        val gt3ConfigBean = GT3ConfigBean()
        // 是否可以点击屏幕边缘关闭验证码
        gt3ConfigBean.isCanceledOnTouchOutside = false
        // 设置 返回键 是否有事件
        gt3ConfigBean.isUnCanceledOnTouchKeyCodeBack = true
        // 设置加载webview超时时间，单位毫秒
        gt3ConfigBean.timeout = 15000
        // 设置webview请求超时(ms)
        gt3ConfigBean.webviewTimeout = 15000
        // Corner size is AppConst.SizeRoundDialog divided by the screen density and truncated; for
        // example 24 / 3.0 gives 8.
        gt3ConfigBean.corners = (AppConst.SizeRoundDialog / ScreenUtils.getDensity()).toInt()
        // 设置回调
        gt3ConfigBean.setListener(object : GT3Listener() {

            /**
             * 验证码加载完成
             */
            override fun onSuccess(duration: String?) {
            }

            /**
             * 验证码加载失败
             */
            override fun onFailed(error: GT3ErrorBean?) {
                // Clearing the callback here means a later onClosed for the same request does not
                // report a second time.
                callback?.invoke(null)
                callback = null
            }

            override fun onButtonClick() {
                // 点击按钮时回调
                gt3ConfigBean.setApi1Json(captcha)

                // setApi1Json must see the captcha stored by requestGeetest before getGeetest
                // runs.
                gt3GeetestUtils.getGeetest()
            }

            override fun onDialogResult(result: String?) {
                // 二次验证的结果
                super.onDialogResult(result)
                // The raw result string is passed on unparsed. The callback is cleared before the
                // dialog is dismissed, so any close event that follows finds nothing to invoke.
                callback?.invoke(result)
                callback = null
                gt3GeetestUtils.dismissGeetestDialog()
            }

            override fun onStatistics(result: String?) {}

            override fun onClosed(num: Int) {
                callback?.invoke(null)
                callback = null
            }

            override fun onReceiveCaptchaCode(code: Int) {
            }
        })
        gt3GeetestUtils.init(gt3ConfigBean)
    }

    override fun onDestroyActivity() {
        gt3GeetestUtils.destory()
    }

    /**
     * Replaces any pending callback without invoking it, so the earlier caller is never told the
     * outcome.
     */
    fun requestGeetest(captcha: JSONObject, callback: (sessionKey: String?) -> Unit) {
        this.captcha = captcha
        this.callback = callback
        gt3GeetestUtils.startCustomFlow()
    }

}
