/*
 * A cashback row with a label, a value text and a spinner at the right edge. It switches between
 * four states kept in status: Empty, Progress, Error and Value. Each setter sets status first,
 * rewrites both texts and sets the spinner's visibility, so the most recent call fully decides
 * what is shown. The row starts in Empty.
 */
package com.session.add_receipt

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import com.session.core.drawable.DrawableLine
import com.session.core.extensions.appendPriceText
import com.session.core.extensions.displayWidth
import com.session.core.extensions.getStr
import com.session.core.extensions.invisible
import com.session.core.extensions.visible
import com.session.core.utils.FormatHelper
import com.garraria.CharsStyler
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.chars
import com.garraria.shorts.LPR
import com.garraria.ui.SpinnerDrawable
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

class UIItemAddReceiptCashback(context: Context) : BaseViewItem<DataResultDynamic>(context) {
    var status: EnumKickbackStatus = EnumKickbackStatus.Empty
        /**
         * Callers can read the state, but only the setters below change it.
         */
        private set
    private val progress = View(context).apply { SpinnerDrawable.Set(this, -10404866, RealSizes.d2) }

    init {
        background = DrawableLine(RealSizes.d21, RealSizes.d21, true, 0x28000000)
        Paints.SetText(textViewDemo, "OpenSans-Regular.ttf", 16, -16777216)
        Paints.SetText(textViewValueDemo, "OpenSans-SemiBold.ttf", 16, -16777216)
        // The value text is capped at 60% of the display width, for example 648 px on a 1080 px
        // display, so long values cannot push into the spinner's area.
        textViewValueDemo.maxWidth = (displayWidth * 0.6f).toInt()
        addView(progress, LPR.create(RealSizes.d20, RealSizes.d20).centerV().right().marginRight(RealSizes.d30).get())
        setEmpty()
    }

    @SuppressLint("SetTextI18n")
    fun setEmpty() {
        status = EnumKickbackStatus.Empty
        textViewDemo.text = getStr("cachback")
        textViewValueDemo.text = "0%"
        invisible(progress)
    }

    @SuppressLint("SetTextI18n")
    fun setError(text: String) {
        status = EnumKickbackStatus.Error
        textViewDemo.text = getStr("error")
        // The message goes in the value slot with its own size and color, while the label switches
        // to the "error" string.
        textViewValueDemo.text = CharsStyler.simple(text, 15, -2795707)

        invisible(progress)
    }

    @SuppressLint("SetTextI18n")
    fun setUpdating() {
        status = EnumKickbackStatus.Progress
        textViewDemo.text = getStr("cachback")
        // The value is emptied so that only the spinner shows while updating.
        textViewValueDemo.text = ""
        visible(progress)
    }

    @SuppressLint("SetTextI18n")
    override fun setData(data: DataResultDynamic) {
        status = EnumKickbackStatus.Value
        textViewDemo.text = getStr("cachback")

        // The amount has a null default and is passed to appendPriceText as is, together with a
        // possibly null currency code. The percent falls back to 0.0 and is formatted by
        // FormatHelper.getPrice, then suffixed with "%", after a space in a separate color.
        textViewValueDemo.text = chars()
                .appendPriceText(data.getDouble(null, "cashback_user_receives_in_order_currency_amount"), data.getString(null, "store_spends_currency", "code"), 16, -16777216)
                .text(" ")
                .color(-10404866)
                .text(FormatHelper.getPrice(data.getDouble(.0, "cashback_user_receives_percent")) + "%")

        invisible(progress)
    }

}
