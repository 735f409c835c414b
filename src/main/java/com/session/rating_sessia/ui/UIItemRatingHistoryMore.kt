/*
 * Draws the "more" row that closes a rounded grid card, and opens the rating history screen for
 * the item's typeSumId when tapped. Its background rect starts roundGridConst above the view. This
 * hides the top rounded corners, so the row joins the card above it. For any item that is not
 * last, the rect also runs roundGridConst past the bottom, which hides the lower corners as well.
 * Only the last item gets extra bottom padding in onMeasure, so setData requests a new layout
 * whenever the item changes.
 */
package com.session.rating_sessia.ui

import android.content.Context
import android.graphics.Canvas

import com.session.core.AppConst
import com.session.core.AppConstKt
import com.session.core.extensions.click
import com.session.core.extensions.drawCenterY
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.setNum
import com.session.core.extensions.str
import com.session.core.extensions.wrap
import com.session.core.toContent
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.updater.BaseSimpleViewItem

class UIItemRatingHistoryMore (context: Context) :
        BaseSimpleViewItem<DataItemRatingHistoryMore>(context){

    companion object {
        private val padHorizontal = AppConst.GridPadding1
        private val blockHeight = RealSizes.d35
    }

    init {
        click {
            toContent(UIScreenRatingSessiaHistory(context, getData().typeSumId))
        }
    }

    private val slText = Paints.GetSL("tab_more".str, "OpenSans-SemiBold.ttf", 15, 0xff613bfe.toInt()).wrap()


    override fun setData(data: DataItemRatingHistoryMore) {
        requestLayout()
    }

    override fun onDraw(canvas: Canvas) {

        val rectF = Paints.RectF
        // The negative top hides the upper rounded corners above the view's edge.
        rectF.setNum(padHorizontal.toFloat(),
                -AppConstKt.roundGridConst,
                measuredWidth - padHorizontal.toFloat(),
                (blockHeight + if (getData().isLastItem) 0 else AppConstKt.roundGridConst).toFloat())
        canvas.drawRoundRect(rectF,
                AppConstKt.roundGridConstF, AppConstKt.roundGridConstF, Paints.FillPaint.apply { color = 0xfff8f8f8.toInt() })
        AppConstKt.drawGridRound(canvas, rectF)

        super.onDraw(canvas)

        // Centred within blockHeight rather than the measured height, so the extra padding under
        // the last item stays empty.
        slText.drawCenterY(canvas, (measuredWidth - slText.width)/2, blockHeight)

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The last item is GridPadding1 taller, which leaves a gap under the closed card.
        super.onMeasure(widthMeasureSpec, (blockHeight + if (getData().isLastItem) AppConst.GridPadding1 else 0).getMeasureSpec())
    }

}
