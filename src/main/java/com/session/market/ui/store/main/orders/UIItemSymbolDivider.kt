/*
 * Draws a divider made by repeating one symbol across the receipt width. The font size, color and
 * symbol come from the bound data.
 */
package com.session.market.ui.store.main.orders

import android.content.Context
import android.widget.TextView
import com.session.core.extensions.setBackgroundResourceSafe
import com.session.market.MarketDrawableIds
import com.session.market.MarketHelper
import com.session.market.ui.tunnel.summary.UIScreenStoreSummary
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

class UIItemSymbolDivider(context: Context) : BaseViewItem<DataItemSymbolDivider>(context) {

    val view = TextView(context)

    /**
     * This margin is RealSizes.d4 narrower than the summary screen's side margin.
     */
    private val locSideMargin = UIScreenStoreSummary.sideMargin - RealSizes.d4

    init {
        setBackgroundResourceSafe(MarketDrawableIds.receipt_bkg_center)

        addView(view, LPR
            .createWrap()
            .marginLeft(locSideMargin)
            .marginRight(locSideMargin)
            .get()
        )
    }

    override fun setData(data: DataItemSymbolDivider) {
        // The font is applied first, so the view handed to MarketHelper.getNumOfSymbols already
        // carries this item's size.
        Paints.SetText(view, "InputSerifCondensedRegularFont", data.size, data.color)

        val str = StringBuilder()

        val num = MarketHelper.getNumOfSymbols(view, data.symbol, locSideMargin * 2)

        // Whole symbols are appended until the length reaches num; with a two-character symbol and
        // num 5, this gives three copies, or six characters.
        while (str.length < num)
            str.append(data.symbol)

        view.text = str.toString()
    }

}
