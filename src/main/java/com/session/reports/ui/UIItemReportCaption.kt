/*
 * Shows a report section caption: a full-width big title coloured from the item's textColor and
 * backgroundColor, plus a small arrow on the right. setData parses both colours, falling back to
 * black text on white, and shows the arrow only when the item leads somewhere: a filterId,
 * hasChilds, a non-empty childs array or a link. Taps go to ReportClickHandler while the view is
 * clickable.
 */
package com.session.reports.ui

import android.content.Context
import android.graphics.Color
import android.view.View
import com.session.core.data.DataItemBigTitle
import com.session.core.extensions.click
import com.session.core.extensions.isDarkColor
import com.session.core.ui.UIItemBigTitle
import com.session.reports.ReportsDrawables
import com.garraria.CharsStyler
import com.garraria.RealSizes
import com.garraria.image.ResourceBitmaps
import com.garraria.shorts.LPR
import com.garraria.ui.ImageLayout
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

class UIItemReportCaption(context: Context) : BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {

    private val uiTitle: UIItemBigTitle = UIItemBigTitle(context).also {
        addView(
            it, LPR.createMW()
                .get()
        )
    }
    /**
     * Starts INVISIBLE, so the arrow keeps its 20-unit slot at the right edge but stays hidden
     * until setData finds a target.
     */
    private var imageLayout: ImageLayout =
        ImageLayout(context).also {
            it.visibility = View.INVISIBLE
            addView(it)
            it.lpr.apply {
                width(RealSizes.d20)
                height(RealSizes.d20)
                centerV()
                right()
                marginRight(RealSizes.d8)
            }.commit()
        }

    init {
        // The handler uses the data from the last setData call, and nothing in this class changes
        // isClickable.
        click {
            if (isClickable)
                ReportClickHandler.reportClick(context, data)
        }
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        // Any exception from parseColor, such as for a malformed or absent value, yields null and
        // so black.
        val textColor = try {
            Color.parseColor(
                data.getString(
                    null,
                    "textColor"
                )
            )
        } catch (th: Throwable) {
            null
        } ?: Color.BLACK

        uiTitle.setData(
            0,
            DataItemBigTitle(
                CharsStyler.create(
                    data.getString("", "name"),
                    textColor
                ).get(),
                try {
                    Color.parseColor(
                        data.getString(
                            "",
                            "backgroundColor"
                        )
                    )
                } catch (th: Throwable) {
                    null
                } ?: Color.WHITE
            )
        )

        // This is the same four-way test that decides clickability in UIItemReportFolder; with
        // hasChilds false but a childs array of length 2, the arrow is shown.
        imageLayout.visibility = if (
            data.getInteger(
                null,
                "filterId"
            ) != null ||
            data.getBoolean(
                false,
                "hasChilds"
            ) ||
            (data.getLength(
                0,
                "childs"
            ).toInt() > 0) ||
            data.getString(
                null,
                "link"
            ) != null
        ) {
            // The bitmap is set only on the visible branch, and the accent arrow is used when
            // isDarkColor reports the text colour as dark.
            imageLayout.Set(
                if (textColor.isDarkColor()) ResourceBitmaps.get(
                    ReportsDrawables.ic_spinner_accent_arrow
                ) else ResourceBitmaps.get(
                    ReportsDrawables.ic_spinner_arrow
                ),
                false
            )
            0
        } else View.INVISIBLE
    }
}
