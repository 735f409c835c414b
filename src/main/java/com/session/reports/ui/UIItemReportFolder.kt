/*
 * Shows a report folder as a tile one third as tall as its enclosing list: a parallax background
 * image with a translucent black strip along the bottom that carries the name and an arrow.
 * setData loads the icon or a name-based placeholder and decides whether taps reach
 * ReportClickHandler, using the same four conditions as the caption arrow. Because the measured
 * height depends on finding that list, the view asks for layout again once it is attached.
 */
package com.session.reports.ui

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.R
import com.session.core.extensions.click
import com.session.core.utils.BitmapHelper
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.image.ImageLoader
import com.garraria.recycle.UIArrayRecycle
import com.garraria.shorts.LPR
import com.garraria.ui.ImageLayout
import com.garraria.ui.ImageParalaxLayout
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

class UIItemReportFolder(context: Context) : BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {

    private val imageLayout = ImageParalaxLayout(context).apply {
        k = 0.15f
    }
    private val frame = RelativeLayout(context)
    private val textName = TextView(context)
    private val imageArrow = ImageLayout(context)

    private var isClickableReport = false

    init {
        addView(imageLayout, LPR.create().get())
        frame.setBackgroundColor(0x33000000)
        // The strip is 70 units tall and pinned to the bottom, over the image.
        addView(frame, LPR.create(RealSizes.d70).bottom().get())
        Paints.SetText(textName, "OpenSans-Regular.ttf", 20, Color.WHITE)
        frame.addView(textName, LPR.createWrap().centerV().marginLeft(RealSizes.d16).get())

        textName.setShadowLayer(RealSizes.d1.toFloat(), RealSizes.d1.toFloat(), RealSizes.d1.toFloat(), 0x66000000)
        imageArrow.apply {
            is_clear_on_detach = false
            this.setOpaque(false)
            Set(R.drawable.ic_spinner_arrow, false)
            frame.addView(this)
            lpr.apply {
                width(RealSizes.d22)
                height(RealSizes.d22)
                centerV()
                right()
                marginRight(RealSizes.d8)
            }.commit()
        }
        click {
            if (isClickableReport)
                ReportClickHandler.reportClick(context, data)
        }
    }

    /**
     * Forces onMeasure to run again now that the view sits in its parent hierarchy, rather than
     * keeping a height taken from the fallback.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        requestLayout()
    }

    // Height is a third of the enclosing list's height
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's height spec is replaced: a list measured at 900 gives exactly 300, and if
        // no list is found RealSizes.d400 / 3 is used; the width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec((UIArrayRecycle.Search(this)?.measuredHeight ?: RealSizes.d400) / 3, View.MeasureSpec.EXACTLY))
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        val icon = data.getString(null, "icon")
        val name = data.getString("", "name")
        if (icon != null) {
            ImageLoader.Load(imageLayout, icon)
        } else {
            BitmapHelper.loadPlaceholder(imageLayout, name)
        }
        textName.text = name
        // Clickable when a filterId, hasChilds, a non-empty childs array or a link is present;
        // otherwise taps are ignored.
        isClickableReport = (data.getInteger(null, "filterId") !=
                null || data.getBoolean(false, "hasChilds") || data.getLength(0, "childs").toInt() > 0 || data.getString(null, "link") != null)
    }
}
