/*
 * Draws a fixed-height section header with a bold title, an optional gray count and a filter icon.
 * setData takes the texts and the icon's visibility from the bound item. A click on the icon opens
 * whatever url that item holds at click time.
 */
package com.session.friends.ui.items

import android.content.Context
import android.view.View
import android.widget.TextView
import com.session.core.Urls
import com.session.core.extensions.click
import com.session.core.extensions.gone
import com.session.core.extensions.visible
import com.session.core.ui.ResourceImageLayout
import com.session.core.utils.PaintsSessia
import com.garraria.CharsStyler
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

class UIItemTitleFriendsRow(context: Context) : BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {
    private val itemHeight = RealSizes.d45
    private val titleText = TextView(context).apply {
        PaintsSessia.SetBlack(this, 16)
    }
    private val iconFilters = ResourceImageLayout(context).apply {
        setResource("ic_friends_filters_svg", false)
        // A missing url makes the click do nothing.
        click { data.getString(null, "url")?.let { Urls.runAnyUrl(context, it) } }
    }

    init {
        addView(
            titleText,
            LPR.createWrap().margins(RealSizes.d10, RealSizes.d14).get()
        )
        addView(
            iconFilters,
            LPR.create(RealSizes.d36, RealSizes.d36).right()
                .margins(0, RealSizes.d8, RealSizes.d10).get()
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is forced to itemHeight whatever the parent asks, and only the width spec is
        // passed through.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.EXACTLY))
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        // The default is true, so the icon stays visible unless isFilters is present and false.
        if (data.getBoolean(true, "isFilters")) {
            iconFilters.visible()
        } else iconFilters.gone()

        titleText.text = CharsStyler.create()
            .appendBold(data.getString("Friends", "title"))
            .apply {
                data.getInteger(null, "value")?.let {
                    appendBold("  $it", 0xFF999999.toInt())
                }
        }.get()

    }

}
