/*
 * Waiting screen for a pending application. A repeating task polls the company request and runs
 * callback once the returned role id is anything other than 4. A cancel button asks for
 * confirmation and then deletes the staff record. Polling starts on attach and stops on detach, on
 * a successful hand-off and while the cancel dialog is open. Each stop bumps pollGeneration so
 * that responses to earlier polls are ignored.
 */
package com.session.registration.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.session.core.AppConst
import com.session.core.api.getRequestProfile
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.invisible
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.visible
import com.session.core.interfaces.getApi
import com.session.core.ui.ResourceImageLayout
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.utils.PaintsSessia
import com.session.registration.api.RegApi
import com.garraria.DrawableUtils
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.RepeatingTask
import com.garraria.Strings
import com.garraria.shorts.LPR
import com.garraria.ui.SpinnerDrawable
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

class UIScreenApplicationStatus(context: Context, callback: () -> Unit) : BaseScreen(context) {
    /**
     * Raised on every stop. A response acts only if this count is unchanged since its poll began:
     * a poll sent at 0 is ignored once the cancel dialog's stop raises it to 1.
     */
    private var pollGeneration = 0

    private val service = object : RepeatingTask() {
        override fun process() {
            // Each poll passes the screen's callback through so that a successful check can finish
            // the screen.
            this@UIScreenApplicationStatus.requestUpdate(callback)
        }

        override fun start() {
            super.start()
            // Uses progress only when start runs on attach or after the dialog, by which time the
            // later-declared progress view exists.
            progress.visible()
        }

        override fun stop() {
            super.stop()
            pollGeneration++
            progress.invisible()
        }

        override fun getTimeout(): Int {
            return 7000
        }
    }

    private val progress = View(context).apply {
        SpinnerDrawable.Set(this, AppConst.ColorButton)
        invisible()
    }

    private var buttonCancelApplication: TextView = TextView(context).apply {
        click { cancelApplication(callback) }
        Paints.SetText(this, "OpenSans-Regular.ttf", 18, -7182620)
        gravity = Gravity.CENTER
        text = Strings.getStr("bt_cancel_the_application")
        setBackgroundSafe(DrawableUtils.Combine(
                DrawableUtils.RoundStroke(AppConst.ColorButton, 1f, RealSizes.f5),
                DrawableUtils.HighlightRound(0, 311969773, RealSizes.f5)))
    }

    private var textInfo: TextView = TextView(context).apply {
        PaintsSessia.SetBlack(this, 17)
        text = getStr("reg_screen_application_status_info_text")
        gravity = Gravity.CENTER
    }

    @SuppressLint("ResourceType")
    private val imageBaba = ResourceImageLayout(context).apply {
        // Fixed id so that textInfo's below() rule can place the text under the image.
        id = 1001
        setResource("baba_welcome_webp", false)
    }

    init {
        setBackgroundColor(Color.WHITE)
        // The smaller image leaves room for the text and button on low-aspect screens.
        val imageSize = if (AppConst.isLowAspect) RealSizes.d150 else RealSizes.d200
        addView(imageBaba, LPR.create(imageSize, imageSize).centerH().marginTop(RealSizes.d40).get())
        addView(textInfo, LPR.createMW().margins(RealSizes.d30, RealSizes.d40, RealSizes.d30).below(imageBaba.id).get())
        addView(progress, LPR.create(RealSizes.d50, RealSizes.d50).centerH().get())
        addView(buttonCancelApplication, LPR.create(RealSizes.d46).bottom().margins(RealSizes.d16, 0, RealSizes.d16, RealSizes.d32).get())
    }

    override fun getInAppUrl(): String {
        return "/login/wait_for_join_to_company"
    }

    override fun getTitle(): CharSequence? {
        return getStr("reg_screen_application_status_title")
    }

    private fun cancelApplication(callback: () -> Unit) {
        // Goes on only when the profile has an account id; otherwise the tap has no effect.
        getRequestProfile().showProgress(Request.EmptyArgs) { profile ->
            profile.account_id?.let { accountId ->
                service.stop()
                // Polling is already stopped here. "No" resumes it, while "yes" leaves it off
                // while the staff record is deleted and callback runs.
                DialogMessage.show(context,
                        getStr("warning"), getStr("are_you_sure_cancel_application_text"), false,
                        getStr("yes"), {
                            getApi().companyApi.deleteStaff.showProgress(Args(accountId)) {
                                callback()
                            }
                        },
                        getStr("no"), { service.start() })
            }
        }
    }

    private fun requestUpdate(callback: () -> Unit) {
        // Captured before sending so that onSuccess can tell whether a stop happened while the
        // request was in flight.
        val generation = pollGeneration
        RegApi.getCompany.SendWithCallback(object : Request.ResponseCallback<DataResultDynamic> {
            override fun onError(response: Request.Response<DataResultDynamic>?) {
                // ignored; the service polls again
            }

            override fun onSuccess(response: Request.Response<DataResultDynamic>?) {
                // Any role id other than 4 ends polling and hands off, including a null response
                // or a missing field.
                if (generation == pollGeneration && response?.data?.getInteger(null, "company_role", "id") != 4) {
                    service.stop()
                    callback()
                }
            }
        })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        service.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Also raises the generation, so a response arriving after detach cannot run callback.
        service.stop()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // centre the progress view between the info text and the cancel button
        val offsetY = (this@UIScreenApplicationStatus.textInfo.bottom + (buttonCancelApplication.top - this@UIScreenApplicationStatus.textInfo.bottom) / 2 - progress.measuredHeight / 2)
        // Example: text bottom 400, button top 1000 and spinner height 100 give 400 + 300 − 50 =
        // 650. This is applied as a shift from the spinner's laid-out top.
        progress.offsetTopAndBottom(offsetY)
    }
}
