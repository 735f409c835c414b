/*
 * Screen where a user types the verification code sent to their phone and submits it. The init
 * block builds every view, reads and clears the waitCall flag on the passed data, then saves that
 * data to Core.waitCode. The code can arrive four ways: typing with the Done key, the continue
 * button, a fully filled pattern, or an SMS event. All four end in onButtonClick, which an atomic
 * flag keeps to one request at a time. When waitCall is set, the screen asks for a callback call
 * instead and shows a waiting dialog.
 */
package com.session.registration.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.session.core.AppConst
import com.session.core.Core
import com.session.core.Events
import com.session.core.sendEvent
import com.session.core.UIButtonGradientBig
import com.session.core.api.RequestCallSmsCode
import com.session.core.data.DataParamCodeValidate
import com.session.core.data.DataResultCodeSend
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.invisible
import com.session.core.extensions.visible
import com.session.core.interfaces.getApi
import com.session.core.ui.UIEditor
import com.session.core.ui.UIPatterEditor
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.setExcludeKeyboardCloser
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.BottomLayout
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.core.utils.PaintsSessia
import com.session.core.utils.PhoneUtils
import com.session.registration.activity.ActivityRegToken
import com.garraria.AbstractActivity.ActivityHandler
import com.garraria.CharsStyler
import com.garraria.DeviceIdentifier
import com.garraria.Display
import com.garraria.KeyboardHelper
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Shown inside the navigation shell; handle receives app events such as an incoming SMS code or a
 * change of developer mode.
 */
@SuppressLint("ResourceType")
class UIScreenRegCode(context: Context, private val data: DataParamCodeValidate) : BaseScreen(context), ActivityHandler {

    private val textInfo: TextView
    private var editorCode: UIPatterEditor
    private val textCallSms: TextView
    private var buttonContinue: UIButtonGradientBig
    private var scrollView: ScrollView
    private var linearLayout: LinearLayout
    /**
     * Set only while the wait-call dialog is open; its close callback clears it and onStop hides
     * it.
     */
    private var dialogWaitCall: DialogMessage? = null
    /**
     * Copied once from data in init; it decides the in-app URL, whether the SMS help link is added
     * and whether SMS events fill the code.
     */
    private var waitCall = false
    /**
     * True from the moment a submission starts until the progress dialog closes or the code is
     * rejected as too short, so a second trigger meanwhile does nothing.
     */
    private val isRequest = AtomicBoolean(false)

    init {
        var layoutParams: ViewGroup.LayoutParams?

        textInfo = TextView(context).also {
            it.gravity = Gravity.CENTER
            // Three styled parts in one text: the prompt at size 19, the full phone number at size
            // 21 and the explanation at size 16.
            it.text = CharsStyler.create(ScreenUtils.getStr("enter_sms") + "\n", 19, Color.BLACK)
                .append("+${data.countryCode} ${data.phone}" + "\n\n", 21, -10404866)
                .append(ScreenUtils.getStr("phone_code_info_part2"), 16, -6710887)
                .get()
            Paints.SetText(it, "OpenSans-SemiBold.ttf", 19, Color.BLACK)
        }

        editorCode = UIPatterEditor(context, "").also {
            it.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_CLASS_NUMBER
            it.setupTheme(UIEditor.Theme.BLACK)
            it.gravity = Gravity.CENTER
            it.setDisabledLine()
            val pad = RealSizes.d5
            it.setPadding(pad, it.paddingTop, pad, it.paddingBottom)
            // The Done action or an Enter key closes the keyboard and submits; returning true
            // consumes the event.
            it.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                    KeyboardHelper.Close(v)
                    onButtonClick()
                    return@setOnEditorActionListener true
                }
                false
            }
            // Submits on its own as soon as the pattern is completely filled.
            it.addTextChangedListener(PatternWatcher(it, this))
        }

        textCallSms = TextView(context).also {
            PaintsSessia.SetText(it, 14, -10404866)
            it.gravity = Gravity.CENTER_HORIZONTAL
            val padh = RealSizes.d16
            val padv = RealSizes.d12
            val paddown = RealSizes.d10
            it.setPadding(padh, padv, padh, paddown)
            it.text = Html.fromHtml("<u>${getStr("reg_sms_not_received")}</u>")
            it.setExcludeKeyboardCloser()
            // Tags this screen with UIBaseNavShell.IgnoreStack before sending the event that opens
            // the SMS screen with the same data.
            click(it) {
                this@UIScreenRegCode.tag = UIBaseNavShell.IgnoreStack
                sendEvent(ActivityRegToken.EventGoToRegSmsScreen, data)
            }
        }

        buttonContinue = UIButtonGradientBig(context).also { button ->
            button.setText(ScreenUtils.getStr("continue_"))
            click(button) { onButtonClick() }
        }

        setupCodePatternStyle()

        // Clearing the flag before saving means the copy in Core.waitCode has waitCall false, so
        // only this construction requests a call.
        waitCall = data.waitCall
        data.waitCall = false
        Core.waitCode.save(data)

        val padh = RealSizes.d16
        val paddown = RealSizes.d16

        // The button sits at the bottom above the display's bottom padding, and the scroll view is
        // laid out above it so the content never runs under it.
        layoutParams = LPR.createMW().bottom().margins(padh, 0, padh, paddown + Display.getBottomPadding()).get()
        addView(buttonContinue, layoutParams)

        scrollView = ScrollView(context)
        layoutParams = LPR.create().above(buttonContinue).commit()
        addView(scrollView, layoutParams)

        linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL
        scrollView.addView(linearLayout)

        layoutParams = LPL.createMW().margins(RealSizes.d20, if (AppConst.isLowAspect) RealSizes.d30 else RealSizes.d60, RealSizes.d20).get()
        linearLayout.addView(textInfo, layoutParams)

        // The help link is added only in code mode, starts hidden and appears after 15 seconds.
        if (!waitCall) {
            layoutParams = LPL.createMW().get()
            linearLayout.addView(textCallSms, layoutParams)

            gone(textCallSms)
            postDelayed({ visible(textCallSms) }, 15000)
        }

        layoutParams = LPL.createWrap().gravity(Gravity.CENTER_HORIZONTAL).margins(RealSizes.d20, if (!AppConst.isLowAspect) RealSizes.d20 else RealSizes.d10, RealSizes.d20).get()
        linearLayout.addView(editorCode, layoutParams)

        // Opening the keyboard is posted 100 ms later rather than done directly in init.
        postDelayed({
            KeyboardHelper.Open(editorCode)
        }, 100)

        // In wait-call mode the call request starts as soon as the screen is built.
        if (waitCall) {
            showCallBackCodeSmsDialog()
        }
    }

    // Developer mode uses seven-digit codes instead of four.
    private fun getCodePattern() = if (Core.Developer.get()) "_ _ _ _ _ _ _" else "_ _ _ _"
    /**
     * Matches the number of underscores in getCodePattern: 4 by default and 7 in developer mode.
     */
    private fun getSymbolCount() = if (Core.Developer.get()) 7 else 4


    override fun getInAppUrl(): String {
        return if (waitCall) "/login/wait_for_call" else "/login/code"
    }

    override fun getScreenBottomLayout(): BottomLayout {
        return BottomLayout.Bottom
    }

    override fun getBottomBarColor(): Int {
        return Color.WHITE
    }

    override fun getTitle(): CharSequence {
        return getStr("registration")
    }

    /**
     * Leaving by back clears the saved code state; back is never blocked.
     */
    override fun isBlockBack(): Boolean {
        Core.waitCode.clear()
        return false
    }


    override fun onStop() {
        dialogWaitCall?.hide()
    }

    override fun getIcons(): ArrayList<DataShellIcon>? = null

    /**
     * Font size is 40 only when neither developer mode nor a low aspect screen applies, otherwise
     * 35. It also runs on every developer-mode event, so the pattern and minimum switch while the
     * screen is open.
     */
    private fun setupCodePatternStyle() {
        Paints.SetText(editorCode, "monospace", if (!Core.Developer.get() && !AppConst.isLowAspect) 40 else 35, Color.BLACK)
        editorCode.minSymbols = getSymbolCount()
        editorCode.setPattern(getCodePattern())
    }

    override fun handle(eventId: Int, message: Any?) {

        // SMS codes are ignored while waiting for a call. A non-string message fills an empty
        // text, and performClick goes through the button's click handler into onButtonClick.
        if (Events.eventReceiveSmsCode == eventId && !waitCall) {
            editorCode.setPatternText(message as? String ?: "")
            buttonContinue.performClick()
        } else if (Core.Developer.id == eventId) {
            setupCodePatternStyle()
        }
    }

    override fun onPause() {}

    override fun onResume() {
    }

    override fun onStart() {}

    override fun onDestroy() {}

    internal fun onButtonClick() {
        if (isRequest.compareAndSet(false, true)) {
            // Spaces and underscores are stripped, so a half-filled "1 2 _ _" becomes "12". That
            // is under four characters, so the flag is released and nothing is sent. The threshold
            // is four in both modes.
            val code = editorCode.text.toString().replace(" ", "").replace("_", "")
            if (code.length >= 4) {
                val api = getApi()
                val codeSendRequest = api.registrationApi.requestCodeSend
                // The success block is empty. Only a 403 result gets a dialog and returns true;
                // other errors return false.
                showProgress(codeSendRequest, Args(data.phone, data.countryId, data.countryCode, code)) {

                }.setOnError { response ->
                    if ((response.data as? DataResultCodeSend)?.code_raw == 403) {
                        DialogMessage.show(context, getStr("reg_code_error_title"), getStr("reg_code_error_message"))
                        true
                    } else false
                }.setCloseCallback {
                    // The close callback is the one place where the flag is released after a
                    // request was started.
                    isRequest.set(false)
                }
            } else {
                isRequest.set(false)
            }
        }
    }

    private fun showCallBackCodeSmsDialog() {
        val api = RequestCallSmsCode
        // The phone is sent as "+" plus the country code plus the cleared number, together with
        // the device ID. On success the wait dialog opens.
        showProgress(api, api.Args("+" + data.countryCode + PhoneUtils.getClearPhone(data.phone), DeviceIdentifier.ID())) { showWaitCallDialog() }
            .setOnError { response ->
                if ((response?.data as? DataResultDynamic)?.code_raw == 418) {
                    DialogMessage.show(context, getStr("reg_sms_limit_title"), getStr("reg_call_limit_message"))
                    true
                } else false
            }
    }

    private fun showWaitCallDialog() {
        // invisible keeps the link's space in the layout while it is hidden; it shows again after
        // 15 seconds.
        invisible(textCallSms)
        postDelayed({ visible(textCallSms) }, 15000)
        // The dialog reference lives only until the dialog closes, which lets onStop hide it if it
        // is still open.
        dialogWaitCall = DialogMessage.show(context, getStr("reg_sms_limit_title"), getStr("reg_call_message")).setImageResource("baba_call_me_webp").setCloseCallback { dialogWaitCall = null }
    }

    /**
     * Links the editor's text changes to the screen's submit method.
     */
    private class PatternWatcher(private val patternEditor: UIPatterEditor, private val screen: UIScreenRegCode) : TextWatcher {
        override fun afterTextChanged(p0: Editable?) {
            // Fires when getPatternText() reaches the pattern's length, such as 7 characters for
            // "_ _ _ _". Repeats while a request runs are dropped by isRequest.
            if (patternEditor.pattern.length == patternEditor.getPatternText().length) {
                screen.onButtonClick()
            }
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
    }

}
