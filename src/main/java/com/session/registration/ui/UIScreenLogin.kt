/*
 * Builds the credentials login screen: a scroll view holding an info text, login and password
 * editors and an underlined password-reminder link, laid out above a bottom login button. Pressing
 * done or enter in the login editor opens the keyboard on the password editor. In the password
 * editor, the same keys close the keyboard and click the button, so both paths reach
 * onButtonClick. That method checks the fields, picks a phone number and runs requestLogin through
 * showProgress, and completion runs from showProgress's trailing block.
 */
package com.session.registration.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.session.core.Core
import com.session.core.UIButtonGradientBig
import com.session.core.api.requestProfile
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.interfaces.api
import com.session.core.ui.UIEditor
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.BottomLayout
import com.session.core.utils.PaintsSessia
import com.session.core.utils.PhoneUtils
import com.session.core.utils.Tests
import com.session.registration.dialog.DialogPasswordReminder
import com.garraria.CharsStyler
import com.garraria.Display
import com.garraria.KeyboardHelper
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.Strings
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.Request
import java.util.ArrayList

/**
 * Suppresses the resource-type lint warning caused by assigning the literal id 1000 to the button.
 */
@SuppressLint("ResourceType")
class UIScreenLogin(context: Context,
    private val completion: () -> Unit = { }) : BaseScreen(context) {

    private var scrollView: ScrollView

    internal val editLogin = UIEditor(context).apply {
        setupTheme(UIEditor.Theme.BLACK)
        PaintsSessia.SetBlack(this, 18)
        hintText = getStr("reg_login_email_or_contract")
        // Returns true, consuming the action, only for IME done or an enter key-down. editPassword
        // is declared below, but it is only read when the listener fires, after construction.
        setOnEditorActionListener { _, actionId, event ->
            (actionId == EditorInfo.IME_ACTION_DONE || (event?.keyCode == KeyEvent.KEYCODE_ENTER && event?.action == KeyEvent.ACTION_DOWN)).also {
                if(it) {
                    KeyboardHelper.Open(editPassword)
                }
            }
        }
    }

    private val editPassword = UIEditor(context).apply {
        setupTheme(UIEditor.Theme.BLACK)
        PaintsSessia.SetBlack(this, 18)
        hintText = Strings.getStr("password")
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        setOnEditorActionListener { view, actionId, event ->
            (actionId == EditorInfo.IME_ACTION_DONE || (event?.keyCode == KeyEvent.KEYCODE_ENTER && event?.action == KeyEvent.ACTION_DOWN)).also {
                if(it){
                    KeyboardHelper.Close(view)
                    // performClick goes through the same click handler and empty-field checks as a
                    // tap.
                    button.performClick()
                }
            }
        }
    }

    private var button = UIButtonGradientBig(context).apply {
        // The id gives the button a reference for the above(button) rule used in init.
        id = 1000
        text = Strings.getStr("login")
        click { onButtonClick() }
    }

    private fun onButtonClick(){
        // With the Tests.PhoneSendError404 flag set, both empty-field checks are skipped and the
        // request is sent even with blank fields.
        if(!Tests.PhoneSendError404) {
            if (editLogin.text.isEmpty()) {
                DialogMessage.show(
                    context,
                    Strings.getStr("error"),
                    Strings.getStr("login_enter_email")
                )
                return
            }

            if (editPassword.text.isEmpty()) {
                DialogMessage.show(
                    context,
                    Strings.getStr("error"),
                    Strings.getStr("login_enter_password")
                )
                return
            }
        }

        val country = (Core.lastPhoneCodeText.get() as String?)
        val phoneString = Core.lastPhoneText.get() as String?

        val fullPhone = try {
            country?.let {
                phoneString?.let {
                    country + PhoneUtils.getClearPhone(phoneString)
                }
            } ?: requestProfile.cacheData?.phone
        } catch (ignore: Throwable){
            null
        }

        // Args go in the order login, password, phone. showProgress is given the request and runs
        // the trailing block, which calls completion.
        showProgress(request, Request.Args(
            editLogin.text.toString(),
            editPassword.text.toString(),
            fullPhone ?: ""
        )) {
            completion.invoke()
        }
    }

    private val textInfo = TextView(context).apply {
        gravity = Gravity.CENTER
        text = Strings.getStr("login_info_v2")
        Paints.SetText(this, "OpenSans-SemiBold.ttf", 19,
            Color.BLACK
        )
    }

    // request and linearLayout, like scrollView, have no initializer. init assigns all three
    // before the constructor returns, so onButtonClick always finds request set.
    private var request: Request<*>
    private var linearLayout: LinearLayout

    // Ignores every event.
    override fun handle(event: Int, data: Any?) {

    }

    init {
        request = api.registrationApi.requestLogin

        // The button is added first, anchored to the bottom, with Display.bottomPadding added to
        // its bottom margin. The scroll view is then placed above it, so the content stays clear
        // of the button.
        addView(button, LPR.createMW().bottom().margins(RealSizes.d16, 0, RealSizes.d16, Display.bottomPadding + RealSizes.d16).get())

        scrollView = ScrollView(context)
        addView(scrollView, LPR.create().above(button).commit())

        linearLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }

        scrollView.addView(linearLayout)

        linearLayout.addView(textInfo, LPL.createMW().margins(RealSizes.d50, RealSizes.d60, RealSizes.d50, RealSizes.d60).get())
        linearLayout.addView(editLogin, LPL.createMW().margins(RealSizes.d30, 0, RealSizes.d30).get())
        linearLayout.addView(editPassword, LPL.createMW().margins(RealSizes.d30, RealSizes.d20, RealSizes.d30).get())

        linearLayout.addView(TextView(context).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            text = CharsStyler.create()
                .appendUnderline(getStr("login_dialog_password_reminder_title"), 14, 0xff999999.toInt())
                .get()

            layoutParams = LPL.createWrap().margins(RealSizes.d16, RealSizes.d10, RealSizes.d16).gravity(Gravity.CENTER_HORIZONTAL).get()

            click {
                // Prefills the reminder dialog with whatever is currently typed in the login
                // editor.
                DialogPasswordReminder(context, editLogin.text.toString()).show()

            }
        })

        linearLayout.addView(View(context), LPL.create().get())

    }

    override fun getInAppUrl(): String {
        return "/login/by_credentials"
    }

    override fun getTitle(): CharSequence? {
        return getStr("registration")
    }

    override fun getBottomBarColor(): Int? {
        return Color.WHITE
    }

    override fun getScreenBottomLayout(): BottomLayout {
        return BottomLayout.Bottom
    }

    override fun getIcons(): ArrayList<DataShellIcon>? {
        return null
    }

}
