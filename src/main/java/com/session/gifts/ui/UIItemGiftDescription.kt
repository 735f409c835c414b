/*
 * Shows a gift's description as centred, wrapped grey text on white. setData builds the text
 * layout, which onMeasure and onDraw then read. setData must therefore run before the view is
 * measured or drawn, or the lateinit slDesc is still unset.
 */
package com.session.gifts.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.text.Layout
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.wrap
import com.garraria.Dimen
import com.garraria.Paints
import com.garraria.recycle.futureWidth
import com.garraria.updater.BaseSimpleViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.string

class UIItemGiftDescription(context: Context) : BaseSimpleViewItem<DataItemDynamic>(context)
{
    private lateinit var slDesc: StaticLayoutWrapper

    override fun onDraw(canvas: Canvas)
    {
        canvas.drawColor(Color.WHITE)
        slDesc.draw(canvas, measuredWidth / 2, paddingTopConst)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int)
    {
        // The height fits the text plus the top and bottom padding. The width comes from the
        // parent's spec.
        super.onMeasure(widthMeasureSpec, (paddingTopConst + slDesc.height + paddingBottomConst).getMeasureSpec())
    }

    override fun setData(data: DataItemDynamic)
    {
        // A missing description becomes empty text, so a layout is still built.
        val desc = data.string("gift", "description") ?: ""
        // The text wraps at the list's future width minus Dimen.d32, so it can be laid out before
        // this view is measured.
        slDesc = Paints.GetSL(desc, futureWidth - Dimen.d32, Layout.Alignment.ALIGN_CENTER, "OpenSans-Regular.ttf", 16, -6710887).wrap()
    }

    companion object
    {
        private val paddingTopConst: Int = Dimen.d10
        private val paddingBottomConst: Int = Dimen.d16
    }
}
