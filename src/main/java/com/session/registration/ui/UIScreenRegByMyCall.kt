/*
 * Shows the registration step that verifies by an outgoing call. The screen displays the pretty
 * call number from the phone response and a button that dials call_phone through a tel: URI. A
 * link stays hidden until 20000 ms after attach. While the screen is attached, it runs
 * CallStatusTask, starting it with the task's 3000 timeout and stopping it on detach. The link
 * tags this screen with IgnoreStack and sends EventGoToCodeScreenFromSmsRu carrying the code
 * params with waitCall set.
 */
package com.session.registration.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Html
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.session.core.AppConst
import com.session.core.UIButtonGradientBig
import com.session.core.data.DataParamCodeValidate
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.visible
import com.session.core.sendEvent
import com.session.core.ui.shell.setExcludeKeyboardCloser
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.BottomLayout
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.core.utils.CoreStarter
import com.session.core.utils.PaintsSessia
import com.session.registration.activity.ActivityRegToken
import com.garraria.CharsStyler
import com.garraria.Display
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic

/**
 * Suppresses the resource-type lint warning caused by assigning the literal id 1000 to the button.
 */
@SuppressLint("ResourceType")
class UIScreenRegByMyCall(context: Context, dataParamCodes: DataParamCodeValidate, responsePhone: DataResultDynamic) : BaseScreen(context) {

    private val buttonCall = UIButtonGradientBig(context).apply {
        id = 1000
        layoutParams = LPR.createMW().bottom().margins(RealSizes.d16, 0, RealSizes.d16, Display.bottomPadding + RealSizes.d16).get()
        text = getStr("make_call")
        click {
            // When the response has no call_phone value, the button does nothing.
            responsePhone.getString(null, "call_phone")?.let { phone ->
                CoreStarter.openSome(context, "tel:$phone")
            }
        }
    }

    private val textPhone = TextView(context).apply {
        gravity = Gravity.CENTER_HORIZONTAL

        text =
            CharsStyler.create(getStr("reg_sms_ru_call_phone") + "\n\n", 19, Color.BLACK)
            .append(responsePhone.getString("", "call_phone_pretty") + "\n\n", 21, 0xff613bfe.toInt())
            .append(getStr("reg_sms_ru_free_call_info1") + "\n\n", 19, Color.BLACK)
            .append(getStr("reg_sms_ru_free_call_info2"), 16, "OpenSans-Regular.ttf", 0xff999999.toInt())
            .get()

        Paints.SetText(this, "OpenSans-SemiBold.ttf", 19, Color.BLACK)
    }

    private val textCallSms = TextView(context).apply {
        PaintsSessia.SetText(this, 14, 0xff613bfe.toInt())
        gravity = Gravity.CENTER_HORIZONTAL
        setPadding(RealSizes.d16, RealSizes.d12, RealSizes.d16, RealSizes.d10)

        text = Html.fromHtml(
            "<u>${getStr("reg_sms_ru_failed_text_title")}</u>")
        click {
            // The tag is set before the event is sent. apply sets waitCall on the same
            // dataParamCodes object it returns, so CallStatusTask, which holds that object, sees
            // the change too.
            this@UIScreenRegByMyCall.tag = UIBaseNavShell.IgnoreStack
            sendEvent(ActivityRegToken.EventGoToCodeScreenFromSmsRu, dataParamCodes.apply { waitCall = true })
        }

        setExcludeKeyboardCloser()

        // Stays hidden until onAttachedToWindow shows it 20000 ms after attach.
        gone()
    }

    private val scrollView = ScrollView(context)

    private val linearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
    }

    /**
     * Created once with the screen and shared by attach and detach, so the same task is both
     * started and stopped.
     */
    private val service = CallStatusTask(responsePhone, dataParamCodes)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // service.timeout reads getTimeout, so the task starts with 3000.
        service.start(service.timeout)
        postDelayed( {
            textCallSms.visible()
        }, 20000)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stopping on detach ends the polling once the screen leaves the window.
        service.stop()
    }

    init {
        addView(buttonCall)
        addView(scrollView, LPR.create().above(buttonCall).commit())
        scrollView.addView(linearLayout)

        // Low-aspect displays get a d30 top margin instead of d60.
        linearLayout.addView(textPhone, LPL.createMW().margins(RealSizes.d60, if(AppConst.isLowAspect) { RealSizes.d30 } else { RealSizes.d60 }, RealSizes.d60).get())
        linearLayout.addView(textCallSms, LPL.createMW().marginTop(RealSizes.d60).get())

    }

    override fun getTitle(): CharSequence {
        return getStr("registration")
    }

    override fun getBottomBarColor(): Int {
        return Color.WHITE
    }

    override fun getInAppUrl(): String {
        return "/login/call_to"
    }

    override fun getScreenBottomLayout(): BottomLayout {
        return BottomLayout.Bottom
    }


}
