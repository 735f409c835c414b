/*
 * Draws a rating card for one data item, with a rounded background, the uppercased rank name, the
 * rating with its points label and an optional period line, and the place. setData clears the
 * three cached text layouts and works out periodStr from a profile creation date. The next onDraw
 * rebuilds each missing layout, hands it to its BitmapPaintGetter, and draws whatever bitmaps
 * those getters hold at that moment. onMeasure sets the height from the width, and a click opens
 * UIScreenRatingSessiaTop for the item's id and user_id.
 */
package com.session.rating_sessia.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.text.StaticLayout
import com.session.core.AppConst
import com.session.core.AppConstKt
import com.session.core.api.getRequestProfile
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.click
import com.session.core.extensions.getMeasureSize
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.getStr
import com.session.core.interfaces.getApi
import com.session.core.toContent
import com.session.core.utils.DateFormats
import com.session.core.utils.FormatHelper
import com.garraria.CharsStyler
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.TimeUtils
import com.garraria.strings.TextUtils2
import com.garraria.updater.BaseSimpleViewItem
import com.garraria.updater.DataResultDynamic
import java.util.Date
import java.util.Locale

class UIItemRatingGlobalType(context: Context) : BaseSimpleViewItem<DataResultDynamic.DataItemDynamic>(context) {

    companion object {
        private val padHorizontal = AppConst.GridPadding1
        /**
         * The vertical padding equals the horizontal one, so the card is inset by GridPadding1 on
         * all four sides.
         */
        private val padVertical = padHorizontal
    }

    /**
     * Loads the background from the "rank"/"bg" string given in setData; while its bitmap is null,
     * onDraw fills a flat rounded rect instead.
     */
    private val getterBg = BitmapPaintGetter(this)

    /**
     * Each cached layout stays null after setData until onDraw rebuilds it and passes it to the
     * getter below it.
     */
    private var slRankName: StaticLayout? = null
    private val getterSlRankName = BitmapPaintGetter(this)

    private var slRating: StaticLayout? = null
    private val getterSlRating = BitmapPaintGetter(this)

    private var slPlace: StaticLayout? = null
    private val getterSlPlace = BitmapPaintGetter(this)

    /**
     * Null when no creation date is known; when set, it adds a line under the rating label and
     * raises the place column by d6.
     */
    private var periodStr: String? = null
    /**
     * Computed once per instance as now minus one year, and used as the cutoff between the two
     * period labels.
     */
    private val calendarYearBackDate = Date(TimeUtils.getNow().time - TimeUtils.yearInMilliseconds)

    init {
        click {
            // A missing id is passed as 0, and a missing user_id is passed as null.
            toContent(UIScreenRatingSessiaTop(context, data.getInteger(0, "id"), data.getInteger(null, "user_id"), null))
        }
    }

    @SuppressLint("DefaultLocale")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val blockLeft = padHorizontal
        val width = measuredWidth - blockLeft - padHorizontal
        val height = measuredHeight - padVertical - padVertical
        val bitmap = getterBg.bitmap
        if (bitmap == null) {
            Paints.RectF.set(blockLeft.toFloat(),
                padVertical.toFloat(), (blockLeft + width).toFloat(), (measuredHeight - padVertical).toFloat())
            Paints.FillPaint.color = AppConst.ColorBusinessGradient2
            canvas.drawRoundRect(Paints.RectF, AppConstKt.roundGridConstF, AppConstKt.roundGridConstF, Paints.FillPaint)
        } else {
            canvas.save()
            Paints.Rect.set(blockLeft, padVertical, blockLeft + width, measuredHeight - padVertical)
            // Clipping to the same rounded rect keeps the bitmap's corners inside the border drawn
            // at the end of onDraw.
            canvas.clipPath(Paints.ClipRound(Paints.Rect, AppConstKt.roundGridConst))
            ImageDrawer2.DrawImage(canvas, bitmap, Paints.Rect, true)
            canvas.restore()
        }
        var slRankName = slRankName
        if (slRankName == null) {
            // A missing rank name gives an empty string.
            val name = data.getString("", "rank", "name").uppercase()
            slRankName = Paints.GetSL(name, "OpenSans-Bold.ttf", 18, Color.WHITE)!!
            this.slRankName = slRankName
            getterSlRankName.setStaticLayout(slRankName)
        }
        this.slRankName = slRankName
        var slRating = slRating
        if (slRating == null) {
            val builder = CharsStyler.create()
            val rating = data.getDouble(0.0, "rating")
            // The truncated value only picks the plural form: a rating of 4.7 shows "4.7" but
            // takes the form for 4.
            val wholeRating = rating.toInt()
            builder.append(FormatHelper.getPrice(rating))
            builder.appendWithSize(" " + TextUtils2.plurals(wholeRating, "points_count_1x", "points_count_2x", "points_count_5x"), 16)
            val ratingLabel = getStr("rating").uppercase()
            builder.append("\n$ratingLabel", 10, "OpenSans-Regular.ttf", Color.WHITE)
            // The period text follows the label on the same small second line.
            periodStr?.let {
                builder.append(" $it", 10, "OpenSans-Regular.ttf", Color.WHITE)
            }
            slRating = Paints.GetSL(builder.get(), "OpenSans-SemiBold.ttf", 18, Color.WHITE)
            this.slRating = slRating
            getterSlRating.setStaticLayout(slRating)
        }
        this.slRating = slRating
        var slPlace = slPlace
        if (slPlace == null) {
            val builder = CharsStyler.create()
            val place = data.getInteger(null, "place")
            // A missing place is shown as "-".
            builder.append(if (place == null) "-" else FormatHelper.getPrice(place))
            val str = getStr("place").uppercase()
            builder.append("\n$str", 10, "OpenSans-Regular.ttf", Color.WHITE)
            slPlace = Paints.GetSL(builder.get(), "OpenSans-SemiBold.ttf", 18, Color.WHITE)
            this.slPlace = slPlace
            getterSlPlace.setStaticLayout(slPlace)
        }
        this.slPlace = slPlace

        // Text columns start at 30% and 74% of the inner width. For width 1000,
        // middleColumnX = blockLeft + 300 and placeColumnX = blockLeft + 740.
        val middleColumnX = blockLeft + (width * 0.3f).toInt()
        val placeColumnX = blockLeft + (width * 0.74f).toInt()

        val intSize5 = RealSizes.d5
        // Removes a d5 margin at the top and bottom of the inner height.
        val contentHeight = height - intSize5 - intSize5
        // Splits the content into bands: for contentHeight 250, y2 is 100 and y3 is 150, so the
        // rank name sits above y2 and the rating and place span y2 to 250.
        val y2 = contentHeight * 2 / 5
        val y3 = contentHeight * 3 / 5

        getterSlRankName.bitmap?.let {
            // Dividing by lastSlscale turns the bitmap's pixel width back into layout size.
            Paints.Rect.set(middleColumnX, padVertical + intSize5, middleColumnX + (it.width.toFloat() / getterSlRankName.lastSlscale).toInt(), padVertical + y2)
            ImageDrawer2.DrawImage(canvas, it, Paints.Rect, false)

            // A second, wider copy of the rank name starts d45 further left, is 2.3 times as wide
            // and reaches d10 lower, drawn with the extra DrawImage arguments.
            val stretchedX = middleColumnX - RealSizes.d45
            Paints.Rect.set(stretchedX, padVertical + intSize5 + intSize5, stretchedX + (it.width * 2.3 / getterSlRankName.lastSlscale).toInt(), padVertical + y2 + RealSizes.d10)
            ImageDrawer2.DrawImage(canvas, it, Paints.Rect, false, true, 40, false)
        }
        getterSlRating.bitmap?.let {
            val ratingRight = middleColumnX + (it.width.toFloat() / getterSlRating.lastSlscale).toInt()
            Paints.Rect.set(middleColumnX, padVertical + y2, ratingRight, padVertical + y2 + y3)
            // WidthLimit is shared on ImageDrawer2, so it is set before each draw; here the rating
            // may extend up to d5 short of the place column.
            ImageDrawer2.WidthLimit = placeColumnX - intSize5 - middleColumnX
            ImageDrawer2.DrawImage(canvas, it, Paints.Rect, false)
        }
        getterSlPlace.bitmap?.let {
            val placeLimitRight = measuredWidth - padHorizontal - intSize5
            val placeRight = placeColumnX + (it.width.toFloat() / getterSlPlace.lastSlscale).toInt()
            // With a period line the rating text is taller, so the place moves up by d6.
            val placeRaise = if (periodStr != null) RealSizes.d6 else 0
            Paints.Rect.set(placeColumnX, padVertical + y2 - placeRaise, placeRight, padVertical + y2 + y3 - placeRaise)
            ImageDrawer2.WidthLimit = placeLimitRight - placeColumnX
            ImageDrawer2.DrawImage(canvas, it, Paints.Rect, false)
        }

        // The border is drawn last so that it stays on top of the background and text.
        Paints.RectF.set(blockLeft.toFloat(), padVertical.toFloat(), (blockLeft + width).toFloat(), (measuredHeight - padVertical).toFloat())
        AppConstKt.drawGridRound(canvas, Paints.RectF)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = widthMeasureSpec.getMeasureSize()
        // The card's inner height is 29% of its inner width: for a width of 1000 with padding 20,
        // 960 * 290 / 1000 gives 278, and 318 with padding.
        val height = (width - padHorizontal - padHorizontal) * 290 / 1000
        super.onMeasure(widthMeasureSpec, (height + padVertical + padVertical).getMeasureSpec())
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        // Clearing these makes the next onDraw rebuild all three texts from the new data.
        slRankName = null
        slRating = null
        slPlace = null

        getterBg.setResource(data.getString("", "rank", "bg"))
        val userId = data.getInteger(null, "user_id")
        // With a user_id the date comes from that user's cached profile, parsed with the pattern;
        // without one it comes from the cached current profile.
        val date = if (userId != null) {
            getApi().userApi.profile.getCacheData(userId)?.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "created_date")
        } else {
            getRequestProfile().getCacheData()?.created_date
        }
        // A date older than the cutoff gives "over 12 months" and the cutoff date; a newer one
        // gives "since registration" and the date itself; no date gives null.
        periodStr = if (date != null && date.before(calendarYearBackDate)) {
            val format = DateFormats.getRelativeDate(calendarYearBackDate)
            val overLabel = getStr("over_12_months").uppercase(Locale.ROOT)
            val sincePrefix = getStr("since_prefix").uppercase(Locale.ROOT)
            "$overLabel\n$sincePrefix $format"
        } else if (date != null) {
            val sinceLabel = getStr("since_registration").uppercase(Locale.ROOT)
            "$sinceLabel\n${DateFormats.getRelativeDate(date)}"
        } else {
            null
        }
    }
}
