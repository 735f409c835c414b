/*
 * Top or bottom receipt row: a centered title with a line of asterisks above or below it. The
 * asterisk string is built once in the constructor to fill the row width less the side margins.
 * setData picks the header or footer background and chooses which divider shows the string.
 */
package com.session.market.ui.store.main.orders

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.TextView

import com.session.core.extensions.invisible
import com.session.core.extensions.setBackgroundResourceSafe
import com.session.core.extensions.visible
import com.session.core.utils.PaintsSessia
import com.session.market.MarketDrawableIds
import com.session.market.MarketHelper
import com.session.market.data.DataItemHeaderFooter
import com.session.market.ui.tunnel.summary.UIScreenStoreSummary
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

@SuppressLint("ResourceType")
class UIItemHeaderFooter(context: Context) : BaseViewItem<DataItemHeaderFooter>(context) {
    private val text: TextView
    private val dividerT: TextView
    private val dividerB: TextView
    /**
     * Kept d4 smaller than the shared side margin, so the dividers reach slightly further out than
     * other rows' text.
     */
    private val locSideMargin = UIScreenStoreSummary.sideMargin - RealSizes.d4
    private val numOfSymbols: Int
    private var div: String = ""

    init {
        text = TextView(context).apply {
            id = 1
            gravity = Gravity.CENTER
        }
        dividerT = TextView(context).apply {
            id = 2
            PaintsSessia.SetBlackCondensed(this, 11)
        }
        dividerB = TextView(context).apply {
            id = 3
            PaintsSessia.SetBlackCondensed(this, 11)
        }
        // Fill the divider line with as many asterisks as fit the width
        numOfSymbols = MarketHelper.getNumOfSymbols(dividerB, "*", locSideMargin * 2)
        // The count is measured with dividerB after its font is set, with both side margins
        // reserved. The loop appends one asterisk per pass, so a count of 40 gives 40 asterisks; a
        // count of 0 or less leaves div empty.
        while (div.length < numOfSymbols) {
            div += "*"
        }

        // Stacked top to bottom: dividerT, then text below it, then dividerB below text, linked by
        // their ids.
        addView(dividerT, LPR.createWrap().margins(locSideMargin, RealSizes.d8, locSideMargin, RealSizes.d4).get())
        addView(text, LPR.createWrap().below(dividerT.id).centerH().margins(locSideMargin, 0, locSideMargin, 0).get())
        addView(dividerB, LPR.createWrap().below(text.id).margins(locSideMargin, RealSizes.d4, locSideMargin, RealSizes.d8).get())
    }

    override fun setData(data: DataItemHeaderFooter) {
        // The title size comes from each item, so it is set on every bind.
        PaintsSessia.SetBlackCondensed(text, data.size)
        text.text = data.text
        // A header gets the top background with its divider under the title; a footer gets the
        // bottom background with its divider over the title. The unused divider is made invisible
        // instead of being removed from the layout.
        if (data.isHeader) {
            setBackgroundResourceSafe(MarketDrawableIds.receipt_bkg_top)
            dividerB.text = div
            dividerT.invisible()
            dividerB.visible()
        } else {
            setBackgroundResourceSafe(MarketDrawableIds.receipt_bkg_bottom)
            dividerT.text = div
            dividerT.visible()
            dividerB.invisible()
        }
    }
}
