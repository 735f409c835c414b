/*
 * Draws the "my achievements" card: a title row, a divider, then a strip of rank icons with each
 * rank's name and rate below them. The user's current rank is drawn larger and opaque; the other
 * ranks are smaller and half-transparent. An arrow follows the current rank. setData turns the
 * "items" array into RankDrawItem entries held in listDrawing. onDraw lays these entries out from
 * left to right, and onRecycle empties the list. The height is fixed at padVertical plus
 * blockHeight.
 */
package com.session.rating_sessia.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.text.Layout
import android.text.StaticLayout

import com.session.core.AppConst
import com.session.core.AppConstKt
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.colorWithAlpha
import com.session.core.extensions.drawCenterY
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.str
import com.session.core.extensions.wrap
import com.session.core.utils.FormatHelper
import com.garraria.CharsStyler
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.updater.BaseSimpleViewItem

import kotlin.math.min

class UIItemRatingRanks(context: Context) : BaseSimpleViewItem<DataItemRatingRanks>(context) {

    companion object {
        /**
         * This alpha, out of 255, is applied both to unselected icons and to their text colour.
         */
        private const val alphaUnselected = 0x80
        private val padHorizontal = AppConst.GridPadding1
        private val padVertical = padHorizontal
        private val textBlockHeight = RealSizes.d45
        private val itemsBlockHeight = RealSizes.d100
        private val blockHeight = textBlockHeight + itemsBlockHeight
    }

    private val slName = Paints.GetSL("rating_sessia_my_achievements".str,
            "OpenSans-SemiBold.ttf",
            16,
            Color.BLACK
    ).wrap()
    /**
     * setData fills this list and onDraw reads it; the order follows the "items" array.
     */
    private val listDrawing = ArrayList<RankDrawItem>()

    private val getterArrow = BitmapPaintGetter(this).setResource("R.drawable.ic_spinner_arrow", RealSizes.d20, 0xff613bfe.toInt());

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val startW = padHorizontal
        val endW = measuredWidth - padHorizontal

        val startV = padVertical
        val endV = measuredHeight

        val padStart = AppConst.GridPadding1 + RealSizes.d16
        val rectF = Paints.RectF
        // The right and bottom edges reduce to endW and endV, so the card runs from the side
        // paddings down to the bottom of the view.
        rectF.set(startW.toFloat(), startV.toFloat(),
                endW - startW + startW.toFloat(), endV - startV + startV.toFloat())
        val paint = Paints.FillPaint
        paint.color = Color.WHITE
        canvas.drawRoundRect(rectF, AppConstKt.roundGridConstF, AppConstKt.roundGridConstF, paint)

        AppConstKt.drawGridRound(canvas, rectF)

        // The divider lies at the bottom of the title block and is inset d16 from each side of the
        // card.
        canvas.drawRect(Paints.Rect.apply {
            set(startW + RealSizes.d16, startV + textBlockHeight,
                    measuredWidth - startW - RealSizes.d16, startV + textBlockHeight + RealSizes.d1)
        }, paint.apply { color = 0xfff2f2f2.toInt() })

        slName.drawCenterY(canvas, padStart, textBlockHeight, padVertical)
        val minWidthPlace = RealSizes.d10 + startW

        // Five is only a cap on icon size and does not depend on how many ranks there are.
        val itemsCount = 5
        val w = measuredWidth - minWidthPlace * 2
        val basesize = (w / itemsCount)

        // This local value shadows the companion value and is 70% of it. Each icon is 70%
        // (unselected) or 90% (selected) of the smaller of this value and a fifth of the width.
        // For example, a 140 strip and a 300 width give 98 and 60, so the icons are 42 and 54.
        val itemsBlockHeight = itemsBlockHeight * 14 / 20
        val sizeUnselected = (min(itemsBlockHeight, basesize) * 0.7).toInt()
        val sizeSelected = (min(itemsBlockHeight, basesize) * 0.9).toInt()
        val placeBase = startW + RealSizes.d16
        var iter = placeBase
        // globalsize is the total width of all icons before spacing.
        var globalsize = 0
        listDrawing.forEach { item ->
            globalsize += if (item.selected) sizeSelected else sizeUnselected
        }

        // free space split evenly between neighbouring icons
        val placeSpin = if (listDrawing.size > 1)
            (measuredWidth - placeBase * 2 - globalsize) / (listDrawing.size - 1) else 0

        listDrawing.forEach { item ->
            val localSize = (if (item.selected) sizeSelected else sizeUnselected)
            // An icon whose bitmap has not loaded is skipped, but iter still advances, so the
            // other icons keep their places.
            item.getterIc.bitmap?.also { bm ->
                val startImg = iter
                val startImgW = startImg + localSize
                // Each icon is centred vertically in the shrunk strip, so the larger selected icon
                // reaches higher and lower than the rest.
                val iconOffset = (itemsBlockHeight - localSize) / 2

                val startImgH = startV + textBlockHeight + iconOffset
                val endImgH = startImgH + localSize
                ImageDrawer2.DrawImage(canvas, bm, Paints.Rect.apply { set(startImg, startImgH, startImgW, endImgH) },
                        false, true, if (item.selected) 255 else alphaUnselected, false)
            }
            // The arrow is drawn after the selected rank unless that rank is the last one. last()
            // cannot fail here, because the loop only runs on a non-empty list.
            if (item.selected && listDrawing.last() != item) {
                getterArrow.bitmap?.also { bm ->
                    val sizeArrow = RealSizes.d12
                    // The arrow is centred in the gap that follows the icon.
                    val startArrow = iter + localSize + (placeSpin - sizeArrow) / 2
                    val startArrowH = startV + textBlockHeight + ((itemsBlockHeight - sizeArrow) / 2)
                    val endImgH = startArrowH + sizeArrow
                    ImageDrawer2.DrawImage(canvas, bm, Paints.Rect.apply {
                        set(startArrow, startArrowH, startArrow + sizeArrow, endImgH)
                    }, false)
                }
            }

            canvas.save()
            // The text is centred horizontally under its icon. Vertically, it is centred in the
            // space between 90% of the shrunk strip and the bottom of the view.
            canvas.translate(iter.toFloat() + (localSize - item.slType.width)/2f,
                    padVertical + textBlockHeight + itemsBlockHeight*0.9f
                            + ((measuredHeight - padVertical - (padVertical + textBlockHeight + itemsBlockHeight *0.9f) - item.slType.height)/2))
            item.slType.draw(canvas)
            canvas.restore()

            // The next item starts after this icon plus one gap.
            iter += localSize + placeSpin
        }

    }


    override fun onRecycle() {
        super.onRecycle()
        // Emptying the list drops the layouts and icon loaders of the previous data.
        listDrawing.clear()
    }

    override fun setData(data: DataItemRatingRanks) {
        // Selection compares ids with ==. Because null is passed as the fallback, a user without a
        // rank matches only items that also have no id.
        val userRank = data.userRating.getInteger(null, "rank", "id")
        listDrawing.clear()
        data.ranks.itterate("items") { item ->
            val rank = item.getInteger(null, "id")
            val isSelected = rank == userRank
            // The selected rank shows the user's own rating in place of the rank's rate.
            val rate = if (isSelected) data.userRating.getDouble(.0, "rating") else item.getDouble(.0, "rate")
            // Each text is the name, then the rate in bold on a new line, centred. Unselected
            // texts are smaller and use the faded purple.
            listDrawing.add(RankDrawItem(Paints.GetSL(CharsStyler
                    .create(item.getString("", "name"))
                    .appendBold("\n" + FormatHelper.getPrice(rate.toDouble()))
                    .get(),
                    Layout.Alignment.ALIGN_CENTER, "OpenSans-Regular.ttf", if (isSelected) 12 else 10,
                    if (isSelected) 0xff613bfe.toInt() else 0xff613bfe.toInt().colorWithAlpha(alphaUnselected)),
                    BitmapPaintGetter(this).setResource(item.getString("", "big_icon"), RealSizes.d40), selected = isSelected))
        }
        // A redraw is enough here because the height never depends on the data.
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, (padVertical + blockHeight).getMeasureSpec())
    }

    /**
     * Holds one rank's two-line text, its icon loader and whether it is the user's rank.
     */
    class RankDrawItem(val slType: StaticLayout, val getterIc: BitmapPaintGetter, val selected: Boolean)

}
