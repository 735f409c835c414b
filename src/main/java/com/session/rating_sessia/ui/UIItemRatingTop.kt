/*
 * Draws one row of a ranking list: a circular user photo on the left, the place number
 * right-aligned and vertically centred, the full name beside the photo, and under the name a rank
 * icon with the rank name and a star icon with the rating. setData builds every text layout and
 * image source from the bound item, onMeasure sizes the row from the name layout's height, and
 * onDraw places everything with the fixed companion offsets. setData has to run before measuring
 * or drawing, because slName and slPlace are lateinit. A row whose "isCurrent" flag is set gets a
 * solid purple background with white text and icons, and no bottom divider; tapping any row opens
 * the user's page by id.
 */
package com.session.rating_sessia.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import com.session.core.runUrl
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.click
import com.session.core.extensions.drawCenterY
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.wrap
import com.session.core.utils.FioHelper
import com.session.core.utils.FormatHelper
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.updater.BaseSimpleViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import kotlin.math.max

class UIItemRatingTop(ctx: Context) : BaseSimpleViewItem<DataItemDynamic>(ctx) {

    companion object {
        private val imageSize = RealSizes.d46

        private val topImage = RealSizes.d14
        private val leftImage = topImage

        private val rightPlace = RealSizes.d20

        private val leftName = RealSizes.d10
        private val rightName = RealSizes.d5

        private val topName = RealSizes.d12

        private val topIc = RealSizes.d9
        private val widthIc = RealSizes.d20
        private val bottomIc = leftName

        private val fontSizeBottom = 13

        private var paintGradient: Paint? = null
    }

    private lateinit var slName: StaticLayoutWrapper
    private var widthName = 0
    private lateinit var slPlace: StaticLayoutWrapper
    private var slPlaceWidth = 0
    private var slRankName: StaticLayoutWrapper? = null
    private var slRating: StaticLayoutWrapper? = null

    private val getterUser = BitmapPaintGetter(this)
    private val getterIcRating = BitmapPaintGetter(this)
    private val getterStar = BitmapPaintGetter(this).setResource("rating_ic_star_svg", RealSizes.d20)
    /**
     * Set in setData. It switches the background, the text and icon colours, and whether the
     * divider is drawn.
     */
    private var isCurrent = false

    init {
        // The id is read at tap time, so it always follows the data most recently bound to this
        // reused view.
        click {
            runUrl("/user/${this@UIItemRatingTop.getData().getInteger(null, "id")}")
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (isCurrent) {
            Paints.Rect.set(0, 0, measuredWidth, measuredHeight)
            Paints.FillPaint.color = 0xFF613BFE.toInt()
            canvas.drawRect(Paints.Rect, Paints.FillPaint)
        } else {
            canvas.drawColor(Color.WHITE)
        }

        getterUser.bitmap?.let {
            Paints.Rect.set(leftImage, topImage, leftImage + imageSize, topImage + imageSize)
            // The photo is clipped to the circle inscribed in its square. Saving and restoring the
            // canvas keeps that clip from affecting the rest of the drawing.
            val clipPath = Paints.ClipCircle(Paints.Rect)

            canvas.save()
            canvas.clipPath(clipPath)
            ImageDrawer2.DrawImage(canvas, it, Paints.Rect, true)
            canvas.restore()
        }

        // The place number sits rightPlace in from the right edge and is centred over the whole
        // row height, using the width stored in setData.
        val leftP = measuredWidth - rightPlace - slPlaceWidth
        val rowHeight = measuredHeight
        val topP = (rowHeight - slPlace.height) / 2

        canvas.save()
        canvas.translate(leftP.toFloat(), topP.toFloat())
        slPlace.draw(canvas)
        canvas.restore()

        val left = leftImage + imageSize + leftName
        // The star column starts a fixed d100 after the name's left edge, so the rank name only
        // gets the space between its own icon and the star.
        val leftStar = left + RealSizes.d100

        canvas.save()
        canvas.translate(left.toFloat(), topName.toFloat())
        slName.draw(canvas)
        canvas.restore()

        // The icon row sits topIc below the bottom of the name layout, and both icons are widthIc
        // squares.
        val topIc2 = topName + slName.height + topIc
        getterIcRating.bitmap?.let {
            Paints.Rect.set(left, topIc2, left + widthIc, topIc2 + widthIc)
            ImageDrawer2.DrawImage(canvas, it, Paints.Rect, false)
        }

        getterStar.bitmap?.let {
            Paints.Rect.set(leftStar, topIc2, leftStar + widthIc, topIc2 + widthIc)
            ImageDrawer2.DrawImage(canvas, it, Paints.Rect, false)
        }

        val leftIc2 = left + widthIc + rightName

        // This is the rank name's width budget: the gap from just after its icon to the star,
        // minus rightName padding. drawCenterY centres the text on the icon height.
        val rem = leftStar - leftIc2 - rightName
        slRankName?.let {
            it.drawCenterY(canvas, leftIc2, widthIc, topIc2, rem)
        }

        val leftText = leftStar + widthIc + rightName
        // The rating text is bounded on the right by the name column's right edge (left +
        // widthName), minus padding.
        val rem2 = left + widthName - leftText - rightName
        slRating?.let {
            it.drawCenterY(canvas, leftText, widthIc, topIc2, rem2)
        }

        // Rows that are not current get a one-unit light grey line along the bottom, inset d16 on
        // both sides.
        if (!isCurrent) {
            Paints.Rect.set(RealSizes.d16, measuredHeight - RealSizes.d1, measuredWidth - RealSizes.d16, measuredHeight)
            Paints.FillPaint.color = 0xFFF2F2F2.toInt()
            canvas.drawRect(Paints.Rect, Paints.FillPaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The row height is the larger of two values: the photo with equal top and bottom margins,
        // or the text column (name, gap, icon row and bottom margin).
        val height = max(topImage * 2 + imageSize, topName + slName.height + topIc + widthIc + bottomIc)
        super.onMeasure(widthMeasureSpec, height.getMeasureSpec())
    }

    override fun setData(data: DataItemDynamic) {
        slRankName = null
        slRating = null

        isCurrent = data.getBoolean(false, "isCurrent")

        getterUser.setUserPhoto(data.getString(null, "photo"), getData().getString(null, "name"), getData().getString(null, "surname"))

        val screenWidthInt = ScreenUtils.getW().toInt()

        val textPlace = getData().getInteger(0, "place").toString()

        // Longer place numbers use a smaller font. For example, "123" gets 20, "1234" gets 18 and
        // "123456" gets 16, and the current row adds 2, so 20 becomes 22.
        var sizeTextPlace = 20
        if (textPlace.length > 5) {
            sizeTextPlace = 16
        } else if (textPlace.length > 3) {
            sizeTextPlace = 18
        }

        if (isCurrent) {
            sizeTextPlace += 2
        }

        slPlace = Paints.GetSL(
            textPlace,
            "OpenSans-SemiBold.ttf",
            sizeTextPlace,
            if (isCurrent) Color.WHITE else Color.BLACK
        ).wrap()

        slPlaceWidth = slPlace.width

        // The name column gets whatever screen width the photo block, the place text and the
        // paddings leave, so a wider place number leaves less room for the name.
        widthName = screenWidthInt - leftImage - imageSize - leftName - rightPlace - slPlaceWidth - rightName

        slName = Paints.GetSL(
            FioHelper.getFio(getData().getString(null, "name"), getData().getString(null, "surname")),
            widthName,
            "OpenSans-SemiBold.ttf",
            16,
            if (isCurrent) Color.WHITE else Color.BLACK
        ).wrap()

        // Both icons are tinted white on the current row and purple otherwise, matching the text
        // colour.
        getterIcRating.setResource(data.getString("", "rank", "icon"), widthIc, if (isCurrent) Color.WHITE else 0xFF613BFE.toInt())

        slRankName = Paints.GetSL(
            getData().getString("", "rank", "name"),
            "OpenSans-Regular.ttf",
            fontSizeBottom,
            if (isCurrent) Color.WHITE else Color.BLACK
        ).wrap()

        // A numeric rating is formatted with FormatHelper.getPrice. Otherwise the raw "rating"
        // string is shown, or an empty string if it is missing.
        val rating = getData().getDouble(null, "rating")

        slRating = Paints.GetSL(
            rating?.let { FormatHelper.getPrice(it) } ?: getData().getString("", "rating"),
            "OpenSans-Regular.ttf",
            fontSizeBottom,
            if (isCurrent) Color.WHITE else Color.BLACK
        ).wrap()

        getterStar.setResource("rating_ic_star_svg", widthIc, if (isCurrent) Color.WHITE else 0xFF613BFE.toInt())
    }
}
