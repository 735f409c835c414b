/*
 * Shows a dialog that asks for a login and sends a password-reminder request through the send-form
 * base class, with the field prefilled from the login passed in. getFormView builds the single
 * editor and stores it in the lateinit field, which getArgs, isEmptyForm and init then read. On
 * success a message dialog is shown. On error the response's "code" decides which toast appears.
 */
package com.session.registration.dialog

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import com.session.core.AppConst
import com.session.core.dialog.AbstractDialogSendForm
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.DialogWidth
import com.session.core.extensions.getStr
import com.session.core.extensions.toast
import com.session.core.interfaces.api
import com.session.core.ui.UIEditor
import com.garraria.RealSizes
import com.garraria.shorts.LPL
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

class DialogPasswordReminder (context: Context, private val login: String) : AbstractDialogSendForm<DataResultDynamic>(context) {
    override fun handle(id: Int, data: Any?) {
        super.handle(id, data)

        // Runs only for error events. A null code shows nothing. Each known recover_pass_* code
        // shows the string with the same key, and any other code falls back to the generic "error"
        // string.
        if (request.hasErrorEvent(id)) {
            val result = request.getDataFromResponceParam(data)
            result?.let {
                when (it.getString(null, "code")) {
                    null -> Unit
                    "recover_pass_no_limit" -> toast(getStr("recover_pass_no_limit"))
                    "recover_pass_too_many_accounts" -> toast(getStr("recover_pass_too_many_accounts"))
                    "recover_pass_no_accounts" -> toast(getStr("recover_pass_no_accounts"))
                    "recover_pass_invalid_data" -> toast(getStr("recover_pass_invalid_data"))
                    else -> toast(getStr("error"))
                }
            }
        }
    }


    /**
     * Trims the input and turns an empty result into null, so "  " is sent as null rather than as
     * an empty login.
     */
    private fun getStringValue(editText: EditText): String? {
        return editText.text.toString().trim().ifEmpty { null }
    }

    /**
     * Whitespace-only input counts as empty, matching the trimming in getStringValue.
     */
    override fun isEmptyForm(): Boolean {
        return editorContractNumber.text.trim().isEmpty()
    }

    /**
     * The result is ignored; success is reported only by the fixed recover_pass_ok message.
     */
    override fun onComplete(result: DataResultDynamic?) {
        DialogMessage.show(context, getStr("warning"), getStr("recover_pass_ok"))
    }

    override fun getArgs(): Array<Any?> {
        return api.registrationApi.argsRequestRemindPassword(getStringValue(editorContractNumber))
    }

    /**
     * Assigned in getFormView. Reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var editorContractNumber: UIEditor


    override fun getRequest(): Request<DataResultDynamic> {
        return api.registrationApi.requestRemindPassword
    }
    override fun getFormView(): View {
        val linear = LinearLayout(context)
        linear.orientation = LinearLayout.VERTICAL

        val editorContractNumber = UIEditor(context)
        editorContractNumber.setHintText(getStr("login_vision"))
        editorContractNumber.setupAccentColors()
        editorContractNumber.setNextAction { sendForm() }

        linear.addView(
            editorContractNumber,
            LPL
                .create(AppConst.HeightEditor)
                .margins(RealSizes.d20, RealSizes.d20, RealSizes.d20, RealSizes.d20)
                .get()
        )
        // Stores the local editor in the field so getArgs and isEmptyForm read the same view that
        // was added to the layout.
        this.editorContractNumber = editorContractNumber
        return linear
    }

    init {
        setWidthStyle(DialogWidth.Medium)
        setTitle(getStr("login_dialog_password_reminder_title"))
        // Reads the lateinit editor, so getFormView must already have run when this init block
        // executes.
        editorContractNumber.setText(login)
    }

}
