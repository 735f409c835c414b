/*
 * Shows a white panel with a title and, below it, a spinner-styled field holding the chosen pay
 * date. The spinner does not open anything itself. A click on it is passed on as a click on the
 * whole item, so whatever click handler the owner set on the item responds. setData only copies
 * the text of the current entry into the spinner, or clears it when nothing is chosen.
 */
package com.session.market.ui.tunnel.bonus

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.widget.TextView
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.ui.UIEditor
import com.session.core.ui.UISpinner
import com.session.core.utils.PaintsSessia
import com.session.market.data.DataItemMarketPayDateSelector
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

@SuppressLint("ResourceType")
class UIItemMarketPayDateSelector(context: Context): BaseViewItem<DataItemMarketPayDateSelector>(context) {

    // ------------------------------------------------------------------------
    // Views
    private val title: TextView
    private val spinner: UISpinner

    init {
        title = TextView(context).apply {
            // A fixed id lets the spinner be placed below the title through below(title.id); the
            // lint suppression on the class covers this hard-coded id.
            this.id = 1
            PaintsSessia.SetBlack(this, 16)
            text = getStr("screen_store_bonus_item_pay_date_title")
        }
        spinner = UISpinner(context).apply {
            this.setupTheme(UIEditor.Theme.BLACK)
            this.clearFocus()
            // Forwards the click to the item so one handler serves both the panel and the spinner.
            click { this@UIItemMarketPayDateSelector.performClick() }
        }

        setBackgroundColor(Color.WHITE)
        addView(
            title, LPR.createMW().margins(
                RealSizes.intSize16,
                RealSizes.intSize16,
                RealSizes.intSize16
            ).get()
        )
        addView (
            spinner, LPR.createMW().below(title.id).margins(
                RealSizes.intSize16,
                RealSizes.intSize10,
                RealSizes.intSize16
            ).get()
        )
    }

    override fun setData(data: DataItemMarketPayDateSelector) {
        // A current of -1 means no date is chosen; otherwise it must be a valid index, for example
        // current 2 shows list[2], and the entry must be a CharSequence for the cast.
        if (data.current == -1) {
            spinner.text = ""
        } else {
            spinner.text = data.list[data.current] as CharSequence
        }
    }

}
