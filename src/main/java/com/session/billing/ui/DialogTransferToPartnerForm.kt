/*
 * Collects a partner identifier and a transfer amount, then sends them to RequestBudgetTransfer as
 * a Get lookup. A non-null result opens DialogTransferToPartnerConfirm with the entered amount,
 * and that dialog performs the actual Post. The editors are created in getFormView, so getArgs,
 * isEmptyForm and amount need it to have run.
 */
package com.session.billing.ui

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.LinearLayout
import com.session.billing.api.RequestBudgetTransfer
import com.session.core.AppConst
import com.session.core.dialog.AbstractDialogSendForm
import com.session.core.dialog.DialogWidth
import com.session.core.extensions.click
import com.session.core.extensions.str
import com.session.core.ui.UIEditor
import com.garraria.KeyboardHelper
import com.garraria.RealSizes
import com.garraria.shorts.LPL
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.Request

class DialogTransferToPartnerForm : AbstractDialogSendForm<DataResultDynamic> {

    private lateinit var linear : LinearLayout
    private lateinit var editorUser : UIEditor
    private lateinit var editorAmount : UIEditor

    constructor(context: Context) : super(context) {

        setTitle("dialog_budget_transfer_title".str)
        setWidthStyle(DialogWidth.Medium)
        txtOk.text = "continue_".str.toUpperCase()
        addTextButton( "cancel".str.toUpperCase() ).click { hide() }

    }

    override fun getFormView(): View {

        linear=LinearLayout(context).also {
             it.orientation=LinearLayout.VERTICAL
             // Making the container focusable lets it take focus away from the editors once both
             // have been handled.
             it.isFocusable=true
            it.isFocusableInTouchMode=true
        }

        editorUser = UIEditor(context).also {
            it.setHintText( "dialog_budget_transfer_user_hint".str)
            it.setupBlackColors()
            // Clears a previous validation error as soon as the user returns to the field.
            it.setOnFocusChangeListener { v, hasFocus -> if (hasFocus) it.error=null }
            // The "next" action moves to the amount field only while it is still blank, otherwise
            // it parks focus on the container.
            it.setNextAction {

                if(editorAmount.text.toString().trim().isEmpty())
                    KeyboardHelper.Open(editorAmount)
                else  linear.requestFocus()
            }
        }

        linear.addView(editorUser,LPL.create(AppConst.HeightEditor).margins(RealSizes.d20,RealSizes.d16,RealSizes.d20,RealSizes.d16).get())


        editorAmount = UIEditor(context).also {
            it.setHintText( "dialog_budget_transfer_amount_hint".str)
            it.setupBlackColors()
            // Numeric input only narrows the keyboard, so the parsed value below can still fail.
            it.inputType=InputType.TYPE_CLASS_NUMBER
            it.setOnFocusChangeListener { v, hasFocus -> if (hasFocus) it.error=null }
            it.setNextAction {
                linear.requestFocus() }
        }

        linear.addView(editorAmount,LPL.create(AppConst.HeightEditor).margins(RealSizes.d20,RealSizes.d8,RealSizes.d20,RealSizes.d16).get())


        return linear
    }

    override fun getRequest(): Request<DataResultDynamic> =  RequestBudgetTransfer

    /**
     * Parsed on every read, this gives null for text that is not an integer or is out of Int
     * range, such as "99999999999".
     */
    private val amount:Int?
    get() =  editorAmount.text.toString().trim().toIntOrNull()

    override fun getArgs() = Request.Args(
            amount,
            editorUser.text.toString().trim(),
            EMethod.Get)

    /**
     * The form counts as empty if either editor fails textOk.
     */
    override fun isEmptyForm() =  !editorUser.textOk() || !editorAmount.textOk()


    override fun sendForm() {
        super.sendForm()
        // Moves focus off the editors after the send is started.
        linear.requestFocus()
    }

    override fun onComplete(dynamic: DataResultDynamic?) {
        if (dynamic != null) {
            // The amount is read again here, and 0 is used when the field no longer parses.
            DialogTransferToPartnerConfirm(context,amount?: 0,dynamic).show()
        }
    }

    override fun createDialogBundle(bundle: Bundle?) {

    }

    override fun setDialogBundle(bundle: Bundle?) {

    }
}
