/*
 * Draws one rating-list row on a canvas: a white rounded card split by a thin horizontal divider,
 * with the name and, when the row is clickable, an arrow in the upper half, and the rank icon with
 * its type name, a star with points, and a place icon with the place number in the lower half.
 * setData clears the cached text layouts and points the rank icon at the new item's icon. onDraw
 * then rebuilds each layout on the next draw from the current data. A click opens either a stores
 * rating screen or a top rating screen, depending on the item id.
 */
package com.session.rating_sessia.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import com.session.core.AppConst
import com.session.core.AppConstKt
import com.session.core.AppType
import com.session.core.toContent
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.click
import com.session.core.extensions.drawCenterY
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.getStr
import com.session.core.extensions.wrap
import com.session.core.utils.FormatHelper
import com.session.core.utils.Tags
import com.garraria.CharsStyler
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.strings.TextUtils2
import com.garraria.updater.BaseSimpleViewItem
import com.garraria.updater.DataResultDynamic

class UIItemRatingType(context: Context) : BaseSimpleViewItem<DataResultDynamic.DataItemDynamic>(context) {
    companion object{
        /**
         * Only the top gets padVertical: the measured height is padVertical + blockHeight and the
         * card ends at the bottom edge, so rows stacked vertically are separated by one padding.
         */
        private val padVertical = AppConst.GridPadding1
        private val padHorizontal = padVertical
        private val blockHeight = RealSizes.intSize100
    }
    private val getterIcRating = BitmapPaintGetter(this)
    private val getterArrow = BitmapPaintGetter(this).setResource("R.drawable.ic_spinner_arrow", RealSizes.intSize20.toFloat(), 0xff999999.toInt())

    private val getterStar = BitmapPaintGetter(this).setResource("rating_ic_star_svg", RealSizes.intSize20.toFloat())
    private val getterPlace = BitmapPaintGetter(this).setResource("rating_ic_place_svg", RealSizes.intSize20.toFloat())

    private var slName: StaticLayoutWrapper? = null
    private var slTypeName: StaticLayoutWrapper? =null
    private var slRating: StaticLayoutWrapper? = null
    private var slPlace: StaticLayoutWrapper? = null

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        // The layouts are built only while null, so without this reset onDraw would keep drawing
        // the previous item's texts.
        slName = null
        slTypeName = null
        slRating = null
        slPlace = null
        getterIcRating.setResource(data.getString("", "rank", "icon"))

    }

    init {
        click {
            // This is the inverse of the condition in onDraw that shows the arrow, so the arrow
            // appears exactly when a click does something.
            if(AppType.KICKBACKS.isCurrent() && !Tags.TAG_SHOW_RATING_TOPS.get())
                return@click
            // The item whose id equals 6 opens the stores screen; every other id opens the top
            // screen for that id.
            if(data.getInteger(0, "id") == 6)
                toContent(UIScreenRatingSessiaStores(context, data.getInteger(null, "user_id")))
            else
                toContent(UIScreenRatingSessiaTop(context, data.getInteger(0, "id"), data.getInteger(null, "user_id"), null))
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's height spec is ignored, so every row has the same fixed height.
        super.onMeasure(widthMeasureSpec, getMeasureSpec(padVertical + blockHeight))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // For example, a width of 360 with a padding of 8 gives contentWidth 344, so xRating = 8 +
        // 103 = 111 and xPlace = 8 + 240 = 248, because each product is truncated to an int.
        val contentWidth = measuredWidth - padHorizontal - padHorizontal
        val contentHeight = measuredHeight - padVertical

        val sizeIcon = RealSizes.intSize20
        val xName = padHorizontal + RealSizes.intSize16
        val xRating = padHorizontal + (contentWidth * 0.3f).toInt()
        val xPlace = padHorizontal + (contentWidth * 0.7f).toInt()

        // This is half the card height, measured from the card top. For example, a contentHeight
        // of 100 with a 20 px icon gives yIcon = padVertical + 50 + 15, which centres the icons in
        // the lower half.
        val dividerCenterY = contentHeight / 2
        val yIcon = padVertical + dividerCenterY + (dividerCenterY - sizeIcon) / 2
        // Paints.RectF, Paints.Rect and Paints.FillPaint are shared objects, so each use sets its
        // bounds or colour again before drawing.
        Paints.RectF.set(padHorizontal.toFloat(), padVertical.toFloat(), (contentWidth + padHorizontal).toFloat(), (contentHeight + padVertical).toFloat())
        Paints.FillPaint.color = Color.WHITE
        canvas.drawRoundRect(Paints.RectF, AppConstKt.RoundGridConstF, AppConstKt.RoundGridConstF, Paints.FillPaint)
        val rect = Paints.Rect
        AppConstKt.drawGridRound(canvas, Paints.RectF)

        // This is the 1 px divider between the halves, inset 16 from the card on both sides.
        rect.set(padHorizontal + RealSizes.intSize16, padVertical + dividerCenterY, measuredWidth - padHorizontal - RealSizes.intSize16, padVertical + dividerCenterY + RealSizes.intSize1)
        Paints.FillPaint.color = 0xfff2f2f2.toInt()
        canvas.drawRect(rect, Paints.FillPaint)

         if(!AppType.KICKBACKS.isCurrent() || Tags.TAG_SHOW_RATING_TOPS.get()) {
             val xArrow = measuredWidth - padHorizontal - RealSizes.intSize12 - RealSizes.intSize20
             // The arrow is centred vertically in the upper half, near the right edge of the card.
             val yArrow = padVertical + (dividerCenterY - sizeIcon) / 2
             getterArrow.bitmap?.let {
                 rect.set(xArrow, yArrow, xArrow + sizeIcon, yArrow + sizeIcon)
                 ImageDrawer2.DrawImage(canvas, it, rect, false)
             }
         }

        if(slName == null){
            slName = Paints.GetSL(data.getString("", "name"), "OpenSans-SemiBold.ttf", 16, Color.BLACK).wrap()
        }
        slName?.drawCenterY(canvas, xName, dividerCenterY, padVertical)

        getterIcRating.bitmap?.let {
            rect.set(xName, yIcon, xName + sizeIcon, yIcon + sizeIcon)
            ImageDrawer2.DrawImage(canvas, it, rect, false)
        }

        if(slTypeName == null)
            slTypeName = Paints.GetSL(data.getString("", "rank", "name"), "OpenSans-Regular.ttf", 13, Color.BLACK).wrap()

        // The last argument limits the text width to the space that ends 5 px before the star
        // column at xRating, so a long rank name cannot overlap the points.
        slTypeName?.drawCenterY(canvas, xName + sizeIcon + RealSizes.intSize5, dividerCenterY, dividerCenterY + padVertical, xRating - RealSizes.intSize5 - (xName + sizeIcon + RealSizes.intSize5))

//Rating
        if(slRating == null) {
            val spannable = CharsStyler.create()
            // A missing rating shows as 0. The plural form is chosen from the truncated integer
            // part, so 4.7 uses the form for 4.
            val rating = data.getDouble(0.0, "rating")
            spannable.append(FormatHelper.getPrice(rating) + " " + TextUtils2.plurals(rating.toInt(), "points_count_1x", "points_count_2x", "points_count_5x"))
            slRating = Paints.GetSL(spannable.get(), "OpenSans-Regular.ttf", 13, Color.BLACK).wrap()
        }
        getterStar.bitmap?.let {
            rect.set(xRating, yIcon, xRating + sizeIcon, yIcon + sizeIcon)
            ImageDrawer2.DrawImage(canvas, it, rect, false)
        }
        slRating?.drawCenterY(canvas, xRating + sizeIcon + RealSizes.intSize5, dividerCenterY, dividerCenterY + padVertical, xPlace - RealSizes.intSize5 - (xRating + sizeIcon + RealSizes.intSize5))
                //Place
        if(slPlace == null) {
            val spannable = CharsStyler.create()
            // A missing place is shown as "-" rather than a number.
            val place = data.getInteger(null, "place")
            spannable.append((if (place == null) "-" else FormatHelper.getPrice(place)) + " " + "place".getStr())
            slPlace = Paints.GetSL(spannable.get(), "OpenSans-Regular.ttf", 13, Color.BLACK).wrap()
        }

        getterPlace.bitmap?.let {
            rect.set(xPlace, yIcon, xPlace + sizeIcon, yIcon + sizeIcon)
            ImageDrawer2.DrawImage(canvas, it, rect, false)
        }
        // The place text may run up to 5 px inside the card's right edge.
        slPlace?.drawCenterY(canvas, xPlace + sizeIcon + RealSizes.intSize5, dividerCenterY, dividerCenterY + padVertical, measuredWidth - padHorizontal - RealSizes.intSize5 - (xPlace + sizeIcon + RealSizes.intSize5))

    }
}
