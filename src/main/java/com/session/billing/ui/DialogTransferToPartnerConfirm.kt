/*
 * Confirms a budget transfer to a partner whose details came from an earlier lookup. It shows the
 * recipient's fio and member id and the amount with a balance icon. OK posts RequestBudgetTransfer
 * with the amount and member id, and a completed request opens a success message.
 */
package com.session.billing.ui

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.session.billing.api.RequestBudgetTransfer
import com.session.core.dialog.AbstractDialogSendForm
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.DialogWidth
import com.session.core.extensions.click
import com.session.core.extensions.str
import com.session.core.ui.BaseResourceIcon
import com.session.core.ui.ResourceIcon
import com.session.core.utils.PaintsSessia
import com.garraria.CharsStyler
import com.garraria.RealSizes
import com.garraria.shorts.LPL
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.Request

class DialogTransferToPartnerConfirm(context: Context,

                                             private val amount : Int,

                                             transactionDetails : DataResultDynamic)

    : AbstractDialogSendForm<DataResultDynamic>(context) {

    /**
     * The default is null when the lookup result has no member_id, and that value is sent as is in
     * getArgs.
     */
    private val memberId=transactionDetails.getString( null, "member_id")
    private val fio=transactionDetails.getString( "" , "fio" )

    /**
     * Only assigned in getFormView, so any use before that throws.
     */
    private lateinit var text : TextView

    init {

        setTitle("dialog_budget_transfer_title".str)
        setWidthStyle(DialogWidth.Medium)
        txtOk.text = "button_transfer_to_partner_title".str.toUpperCase()
        addTextButton( "cancel".str.toUpperCase() ).click { hide() }

        // This block reads text, which is lateinit, so getFormView must already have run when the
        // init block executes.
        val sessionsIcon: BaseResourceIcon = ResourceIcon(text,"sessia_balance_png",RealSizes.d32,RealSizes.d32)
        sessionsIcon.verticalOffset = RealSizes.d8

        // For fio "A", member id "123" and amount 50 the text is "A", "123" on separate lines,
        // then a bold "50  " followed by the icon.
        text.setText(CharsStyler.create().
        append("$fio\n$memberId\n").appendBold("$amount  ").append(sessionsIcon).get())
    }

    override fun getFormView(): View {

        val linear=LinearLayout(context)
        linear.orientation=LinearLayout.VERTICAL

        text=TextView(context).also {
            PaintsSessia.SetBlack(it,16)
            it.gravity= Gravity.CENTER_HORIZONTAL
            it.setPadding(0,0,0,RealSizes.d16)
        }
        linear.addView(text,LPL.createMW().margins(RealSizes.d20,RealSizes.d20,RealSizes.d20,RealSizes.d20).get())

        return linear
    }

    override fun getRequest(): Request<DataResultDynamic> =  RequestBudgetTransfer

    /**
     * This is the same endpoint as the lookup form, but it is sent as a Post with the resolved
     * member id.
     */
    override fun getArgs() = Request.Args(amount, memberId, EMethod.Post)

    /**
     * Nothing here is user-editable, so OK is never blocked as an empty form.
     */
    override fun isEmptyForm() = false

    /**
     * The response payload is ignored, and any completion shows the same success message.
     */
    override fun onComplete(dynamic: DataResultDynamic?) {
        DialogMessage
                .show(context,"dialog_success_title".str,"dialog_budget_transfer_success_message".str).setImageResource("baba_prazdnik_webp")
    }

    override fun createDialogBundle(bundle: Bundle?) {

    }

    override fun setDialogBundle(bundle: Bundle?) {

    }
}
