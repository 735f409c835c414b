/*
 * A rating badge: a large white number sits above a smaller, semi-transparent uppercase caption
 * taken from string resources. Both are centered horizontally and stacked by their top margins
 * inside the relative layout. The number starts at "0" and changes only through setCustomRating.
 */
package com.session.account.ui

import android.content.Context
import android.graphics.Color
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.extensions.getStr
import com.session.core.utils.FormatHelper
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import java.util.Locale

class RatingView(context: Context) : RelativeLayout(context) {

    private val textNumber: TextView
    private val textView: TextView

    init {

        textNumber = TextView(context)
        Paints.SetText(textNumber, "OpenSans-SemiBold.ttf", 16, Color.WHITE)
        textNumber.text = "0"

        textView = TextView(context)
        Paints.SetText(textView, "OpenSans-SemiBold.ttf", 9, 0xaaffffff.toInt())
        textView.text = getStr("rating").uppercase(Locale.getDefault())

        addView(textNumber, LPR.createWrap().centerH().marginTop(RealSizes.d10).get())
        addView(textView, LPR.createWrap().centerH().marginTop(RealSizes.d33).get())
    }

    /**
     * A null rating falls back to the same "0" shown at construction. A non-null value goes
     * through FormatHelper.getPrice rather than a plain toString.
     */
    fun setCustomRating(rating: Int?) {

        if (null != rating) {
            textNumber.text = FormatHelper.getPrice(rating)
        } else {
            textNumber.text = "0"
        }

    }
}
