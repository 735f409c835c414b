/*
 * Custom-drawn sort tab for the market place: an icon and a title, with an underline and a colored
 * title when the tab is selected. setData loads the icon, lays out the title text and asks for a
 * new layout. onMeasure sizes the tab from those pieces, and onDraw paints them, so setData must
 * run before the first measure or draw.
 */
package com.session.market.ui.stores

import android.content.Context
import android.graphics.Canvas
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.setWH
import com.session.core.extensions.wrap
import com.session.market.data.DataItemMarketPlaceSort
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.updater.BaseSimpleViewItem

class UIItemMarketPlaceSort(context: Context) : BaseSimpleViewItem<DataItemMarketPlaceSort>(context)
{
    /**
     * The icon loader is given this view so the icon can be drawn once the bitmap is available.
     */
    private val iconGetter = BitmapPaintGetter(this)
    private lateinit var slTitle: StaticLayoutWrapper

    override fun onDraw(canvas: Canvas)
    {
        super.onDraw(canvas)

        // underline for the selected sort
        if (data.selected)
        {
            // The underline is a 3 dp strip along the bottom edge of the tab.
            Paints.Rect.set(0, measuredHeight - RealSizes.d3, measuredWidth, measuredHeight)
            Paints.FillPaint.color = -10404866
            canvas.drawRect(Paints.Rect, Paints.FillPaint)
        }

        // Until the bitmap is available, nothing is drawn in the icon slot, but the title keeps
        // its offset.
        iconGetter.bitmap?.let { bitmap ->
            val top = (measuredHeight - iconSize) / 2
            Paints.Rect.setWH(margin, top, iconSize, iconSize)
            ImageDrawer2.DrawImage(canvas, bitmap, Paints.Rect, false)
        }

        slTitle.draw(canvas, margin + iconSize + space, 0, measuredHeight)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int)
    {
        // The width fits the content: 12 + 20 + 8 + title width + 12 dp, so a 60 dp title gives a
        // 112 dp tab.
        val w = margin + iconSize + space + slTitle.width + margin
        // The parent's measure specs are ignored; the height is always itemHeight.
        super.onMeasure(w.getMeasureSpec(), itemHeight.getMeasureSpec())
    }

    override fun setData(data: DataItemMarketPlaceSort)
    {
        iconGetter.setResource(data.iconRes)
        slTitle = Paints.GetSL(data.title, "OpenSans-SemiBold.ttf", 14, if (data.selected) -10404866 else 0xFF000000.toInt()).wrap()
        requestLayout()
    }

    companion object
    {
        val itemHeight = RealSizes.d40
        private val iconSize = RealSizes.d20
        private val margin = RealSizes.d12
        private val space = RealSizes.d8
    }
}
