/*
 * Builds a cancelable titled dialog that shows an image and a centered line of text with the
 * user's balance, read from the cached subscription data. The number is written with a plural word
 * chosen for it, and the digits inside the localized sentence are then drawn in bold. Nothing goes
 * into the dialog bundle, so all shown content comes from the cache when getContentView builds the
 * view.
 */
package com.session.billing.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.session.billing.BillingApi
import com.session.core.dialog.AbstractTitleDialogView
import com.session.core.extensions.str
import com.session.core.ui.ResourceImageLayout
import com.session.core.utils.LinearLayoutUtils
import com.garraria.CharsStyler
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.shorts.LPL
import com.garraria.strings.TextUtils2

internal class DialogNoSessionsForLess50 : AbstractTitleDialogView {

    constructor(context:Context) : super(context){
        setTitle(ScreenUtils.getStr("no_sessions_title"))
    }

    override fun createDialogBundle(b: Bundle) {
    }

    override fun setDialogBundle(b: Bundle) {
    }

    override fun isCancelable(): Boolean {
        return true
    }

    override fun getContentView(): View {
        val linear=LinearLayout(context)
        linear.orientation=LinearLayout.VERTICAL

        val image= ResourceImageLayout(context)
        image!!.setResource("baba_lucky_png",false)

        // The image has a fixed size and is centered horizontally with gravity 1.
        linear.addView(image, LPL.create(RealSizes.d180,RealSizes.d140).gravity(1).get())

        val subscription=BillingApi.subscription.cacheData
        if(subscription!=null){
            subscription.getInteger( 0, "subscription", "cost" )?.toInt()
        }

        // Stays 0 when there is no cached subscription or it has no budget_amount, so the dialog
        // still renders "0" with the matching plural.
        var balance=0
        val root=BillingApi.subscription.cacheData
        if(root!=null){
            balance=root.getInteger( 0, "budget_amount" ) ?:0
        }

        LinearLayoutUtils.addSpace(linear,RealSizes.d5)
        val str=TextView(context)
        str.gravity=Gravity.CENTER_HORIZONTAL
        Paints.SetText(str,"OpenSans-Regular.ttf", 14, Color.BLACK)
        val balanceStr="$balance"
        // For a balance of 3 the format argument is "3 " followed by whichever of the three
        // session strings plurals picks for 3.
        val noSessionsText=String.format(ScreenUtils.getStr("no_sessions_text_for_less_then_50"), "$balanceStr ${TextUtils2.plurals(balance,"session_1x".str,"session_2x".str,"session_5x".str)}")
        val sessiaIcon= CharsStyler.create().appendBoldWithSize(balanceStr,14).get()
        val mainStr=CharsStyler.create(noSessionsText).get()
        // TextUtils.replace swaps the plain balance digits in the formatted sentence for the bold
        // copy, leaving the rest of the styled text unchanged.
        str.text= TextUtils.replace(mainStr, arrayOf(balanceStr), arrayOf<CharSequence>(sessiaIcon))
        linear.addView(str,LPL.createMW().margins(RealSizes.d30,RealSizes.d5,RealSizes.d30).gravity(1).get())

        LinearLayoutUtils.addSpace(linear,RealSizes.d5)

        return linear
    }
}
