/*
 * Draws one store row in a rating list: a white rounded card with the store image on the left, the
 * name to its right above a thin divider, and the points and place below the divider. setData
 * clears the cached text layouts and sets the rank icon and the image URL. When the item has no
 * "icon", the image URL falls back to a placeholder built from the name by IMarketHelper, if one
 * is registered. onDraw rebuilds each cleared layout lazily on the next draw. Every click opens
 * the top rating screen with id 6, the user id and this item's id.
 */
package com.session.rating_sessia.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.text.StaticLayout
import com.session.core.AppConst
import com.session.core.AppConstKt
import com.session.core.toContent
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.click
import com.session.core.extensions.drawCenterY
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.getStr
import com.session.core.extensions.setWH
import com.session.core.extensions.wrap
import com.session.core.interfaces.IMarketHelper
import com.session.core.utils.FormatHelper
import com.garraria.CharsStyler
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.modules.Helpers
import com.garraria.strings.TextUtils2
import com.garraria.updater.BaseSimpleViewItem
import com.garraria.updater.DataResultDynamic

class UIItemRatingTypeStore(context: Context) : BaseSimpleViewItem<DataResultDynamic.DataItemDynamic>(context) {
    companion object{
        private val padHorizontal = AppConst.GridPadding1
        private val padVertical = padHorizontal
        /**
         * This is the card height. The image is 4:3 of it, so a value of 85 gives an image width
         * of 340 / 3 = 113.
         */
        private val blockHeight = RealSizes.intSize85
    }
    private val getterImage = BitmapPaintGetter(this)
    private val getterIcRating = BitmapPaintGetter(this)
    private val getterStar = BitmapPaintGetter(this).setResource("rating_ic_star_svg", RealSizes.intSize20.toFloat())
    private val getterPlace = BitmapPaintGetter(this).setResource("rating_ic_place_svg", RealSizes.intSize20.toFloat())

    private var slName: StaticLayout? = null

    private var slRating: StaticLayoutWrapper? = null
    private var slPlace: StaticLayoutWrapper? = null

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        slName = null
        slRating = null
        slPlace = null
        getterIcRating.setResource(data.getString("", "rank", "icon"))
        // The placeholder is only the default for the "icon" key. If no IMarketHelper is
        // registered, the default is null.
        getterImage.setUrl(data.getString(Helpers.get(IMarketHelper::class.java)?.getShowcasePlaceholder(data.getString("", "name")), "icon"))
    }

    init {
        click {
            toContent(UIScreenRatingSessiaTop(context, 6, data.getInteger(null, "user_id"), data.getInteger(null, "id")))
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, getMeasureSpec(padVertical + blockHeight))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val contentWidth = measuredWidth - padHorizontal - padHorizontal
        val imageWidth = blockHeight * 4 / 3


        // The name, the divider, the star and the points all start 10 px to the right of the
        // image.
        val xName = padHorizontal + imageWidth + RealSizes.intSize10
        val xRight = measuredWidth - padHorizontal - RealSizes.intSize5
        // This puts the place column a little right of the midpoint between xName and xRight. For
        // example, 131 and 347 give 478 / 1.9 = 251, against a midpoint of 239.
        val xPlace = ((xName + xRight) / 1.9f).toInt()

        // This is half of blockHeight, which equals half the card height because onMeasure fixes
        // the height at padVertical + blockHeight.
        val dividerCenterY = blockHeight / 2
        val sizeIcon = RealSizes.intSize20
        val yIcon = padVertical + dividerCenterY + (dividerCenterY - sizeIcon) / 2
        Paints.RectF.set(padHorizontal.toFloat(), padVertical.toFloat(), (contentWidth + padHorizontal).toFloat(), (blockHeight + padVertical).toFloat())
        Paints.FillPaint.color = Color.WHITE
        canvas.drawRoundRect(Paints.RectF, AppConstKt.RoundGridConstF, AppConstKt.RoundGridConstF, Paints.FillPaint)
        val rect = Paints.Rect
        AppConstKt.drawGridRound(canvas, Paints.RectF)

        getterImage.bitmap?.let {

            rect.setWH(padHorizontal, padVertical, imageWidth, blockHeight)

            // The canvas is saved before the rounded clip and restored after it, so the clip
            // affects only the image and not the divider or texts drawn later.
            canvas.save()
            canvas.clipPath(Paints.ClipRound(rect, RealSizes.intSize5, 0, 0, RealSizes.intSize5))
            ImageDrawer2.DrawImage(canvas, it, rect, true)
            canvas.restore()
        }
        //name
        rect.set(xName, padVertical + dividerCenterY, measuredWidth - padHorizontal - RealSizes.intSize16, padVertical + dividerCenterY + RealSizes.intSize1)
        Paints.FillPaint.color = 0xfff2f2f2.toInt()
        canvas.drawRect(rect, Paints.FillPaint)

        // The local val shadows the field. The trimmed layout is built once, stored back through
        // also, and reused until setData clears it.
        val slName = this.slName
            ?: ImageDrawer2.trimChars(data.getString("", "name"), 2, Paints.GetPaint("OpenSans-Regular.ttf", 15, Color.BLACK), xRight - xName).also { this.slName = it }
        slName.drawCenterY(canvas, xName, dividerCenterY, padVertical)
//rating
        if(slRating == null) {
            val spannable = CharsStyler.create()
            val rating = data.getDouble(0.0, "rating")
            spannable.append(FormatHelper.getPrice(rating) + " " + TextUtils2.plurals(rating.toInt(), "points_count_1x", "points_count_2x", "points_count_5x"))
            slRating = Paints.GetSL(spannable.get(), "OpenSans-Regular.ttf", 13, Color.BLACK).wrap()
        }
        getterStar.bitmap?.let {
            rect.set(xName, yIcon, xName + sizeIcon, yIcon + sizeIcon)
            ImageDrawer2.DrawImage(canvas, it, rect, false)
        }
        // The points text is limited to 5 px before the place icon column.
        slRating?.drawCenterY(canvas, xName + sizeIcon + RealSizes.intSize5, dividerCenterY, dividerCenterY + padVertical, xPlace - RealSizes.intSize5 - (xName + sizeIcon + RealSizes.intSize5))
//place
        if(slPlace == null) {
            val spannable = CharsStyler.create()
            // Unlike UIItemRatingType, a missing place defaults to 0, so it shows as a number
            // instead of "-".
            val place = data.getInteger(0, "place")
            spannable.append(FormatHelper.getPrice(place) + " " + "place".getStr())
            slPlace = Paints.GetSL(spannable.get(), "OpenSans-Regular.ttf", 13, Color.BLACK).wrap()
        }

        getterPlace.bitmap?.let {
            rect.set(xPlace, yIcon, xPlace + sizeIcon, yIcon + sizeIcon)
            ImageDrawer2.DrawImage(canvas, it, rect, false)
        }
        // xRight already has the 5 px inset from the card edge, so the place text needs no further
        // margin.
        slPlace?.drawCenterY(canvas, xPlace + sizeIcon + RealSizes.intSize5, dividerCenterY, dividerCenterY + padVertical, xRight - (xPlace + sizeIcon + RealSizes.intSize5))
    }
}
