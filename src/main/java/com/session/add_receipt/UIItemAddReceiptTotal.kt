/*
 * A total row that uses the same background and fonts as the cashback row. It shows the order-sum
 * label and the receipt sum formatted with the store's spending currency code.
 */
package com.session.add_receipt

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.drawable.DrawableLine
import com.session.core.extensions.appendPriceText
import com.session.core.extensions.displayWidth
import com.session.core.extensions.getStr
import com.garraria.CharsStyler
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

class UIItemAddReceiptTotal(context: Context) : BaseViewItem<DataResultDynamic>(context) {

    init {
        background = DrawableLine(RealSizes.d21, RealSizes.d21, true, 0x28000000)
        Paints.SetText(textViewDemo, "OpenSans-Regular.ttf", 16, -16777216)
        Paints.SetText(textViewValueDemo, "OpenSans-SemiBold.ttf", 16, -16777216)
        textViewValueDemo.maxWidth = (displayWidth * 0.6f).toInt()
    }

    @SuppressLint("SetTextI18n")
    override fun setData(data: DataResultDynamic) {
        textViewDemo.text = getStr("business_loyal_wizard_ordersum_hint")

        // A missing sum becomes 0.0, so the row shows a zero amount rather than blank text. The
        // currency code may be null.
        textViewValueDemo.text = CharsStyler.create().appendPriceText(data.getDouble(.0, "sum"), data.getString(null, "store_spends_currency", "code"), 16, -16777216).get()
    }

}
