/*
 * Draws a row of two white rounded cards. The left card shows a country flag above the city and
 * country names. The right card shows a calendar icon above a relative "with us since" date.
 * setData loads the flag, builds both text layouts and calls invalidate. onDraw only paints what
 * setData cached, so the row stays blank until setData has run once. The cards share one rect and
 * one set of offsets, and the canvas is shifted between them. Paints.FillPaint and Paints.Rect are
 * shared objects, so each card sets them again before it uses them.
 */
package com.session.profile.ui.info

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import com.session.core.AppConst
import com.session.core.AppConstKt
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.getStr
import com.session.core.interfaces.api
import com.session.core.utils.DateFormats
import com.session.core.utils.Language
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.updater.BaseSimpleViewItem
import com.garraria.updater.DataResultDynamic
import java.util.Date

class UIItemUserPlaceDate(context: Context) : BaseSimpleViewItem<DataResultDynamic.DataItemDynamic>(context) {
    private val marginV = RealSizes.floatSize0
    private val marginH = AppConst.GridPadding1.toFloat()
    private val middleSpace = marginH
    private val rectH = RealSizes.floatSize110
    /**
     * Each card is half of what is left after both outer margins and the middle gap. For example,
     * with a 1080 px screen and a 16 px margin, the width is (1080 - 32 - 16) / 2 = 516.
     */
    private val rectW = (ScreenUtils.getW() - marginH * 2 - middleSpace) / 2
    private val containerRect = RectF(0F, 0F, rectW, rectH)

    private val radius = AppConstKt.roundGridConstF

    private val imageW = RealSizes.intSize50
    private val imageH = RealSizes.intSize30
    private val imageStartX = ((rectW - imageW) / 2).toInt()
    /**
     * Centres the calendar icon horizontally and vertically within the top half of the card; the
     * text fills the bottom half.
     */
    private val imageStartY = ((rectH / 2 - imageH) / 2).toInt()

    private val imageW1 = RealSizes.intSize62
    private val imageH1 = RealSizes.intSize35
    private val imageStartX1 = ((rectW - imageW1) / 2).toInt()
    /**
     * Uses the same centring as the calendar icon, but for the larger flag image.
     */
    private val imageStartY1 = ((rectH / 2 - imageH1) / 2).toInt()

    private val flagBitmap = BitmapPaintGetter(this)
    private val calendarBitmap =
        BitmapPaintGetter(this).setResource("ic_profile_info_calendar_svg")

    private var slPlaceTitle: StaticLayout? = null
    private var slTimeTitle: StaticLayout? = null

    private val textPaint = Paints.GetPaint("OpenSans-SemiBold.ttf", 14, Color.BLACK)

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        // Everything after this point is in card-local coordinates, starting from the left card's
        // top-left corner.
        canvas.translate(marginH, marginV)

        // FillPaint is shared, so its colour is set right before each fill rather than relying on
        // an earlier value.
        Paints.FillPaint.color = Color.WHITE

        canvas.drawRoundRect(containerRect, radius, radius, Paints.FillPaint)
        AppConstKt.drawGridRound(canvas, containerRect)

        // No flag is drawn until a bitmap is available.
        flagBitmap.bitmap?.let { bitmap ->
            Paints.Rect.set(
                imageStartX1,
                imageStartY1,
                imageStartX1 + imageW1,
                imageStartY1 + imageH1
            )
            ImageDrawer2.DrawImage(canvas, bitmap, Paints.Rect, false)
        }

        canvas.save()
        // The text starts at the card's vertical midpoint and is inset by marginH. The layout
        // width is rectW - 2*marginH, so centred text sits in the middle of the card.
        canvas.translate((marginH), rectH / 2)
        slPlaceTitle?.draw(canvas)
        canvas.restore()

        // This works because the inner save/restore has undone the text offset, leaving the canvas
        // at the left card's origin.
        canvas.translate(rectW + middleSpace, 0F)

        Paints.FillPaint.color = Color.WHITE

        canvas.drawRoundRect(containerRect, radius, radius, Paints.FillPaint)
        AppConstKt.drawGridRound(canvas, containerRect)

        calendarBitmap.bitmap?.let { bitmap ->
            Paints.Rect.set(
                imageStartX,
                imageStartY,
                imageStartX + imageW,
                imageStartY + imageH
            )
            ImageDrawer2.DrawImage(canvas, bitmap, Paints.Rect, false)
        }

        canvas.save()
        canvas.translate((marginH), rectH / 2)
        slTimeTitle?.draw(canvas)
        canvas.restore()

        // Matches the outer save taken at the start of onDraw.
        canvas.restore()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is fixed to the card height plus the vertical margins, whatever the parent asks
        // for; the width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, getMeasureSpec((rectH + marginV * 2).toInt()))
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        val countryId = data.getInteger(null, "country", "id")?.toInt()
        var icon = if (countryId != null) {
            // Looks the icon up in the countries data cached for the current language code; any
            // null step in the chain leaves icon null.
            api.dictionaryApi.requestCountries.getCacheData(Language.code())
                ?.findCountry(countryId)?.icon
        } else null
        if (icon != null) flagBitmap.setUrl(icon)
        else {
            // Runs when no icon is found, instead of leaving a flag from earlier data set on this
            // getter.
            flagBitmap.reset()
        }
        // Missing names default to an empty string, so a missing city still gives a two-line text
        // with an empty first line.
        val text = data.getString("", "city", "name") + "\n" + data.getString("", "country", "name")
        slPlaceTitle = ImageDrawer2.createWorkingLayout(
            text,
            Layout.Alignment.ALIGN_CENTER,
            textPaint,
            (rectW - marginH * 2).toInt()
        )
        // The date is parsed as ISO with a numeric zone offset. If it is missing or unparsable,
        // the current time is used, giving a relative date for now.
        var time = getStr("profile_info_with_us_date_prefix").replace("%s", DateFormats.getRelativeDate(data.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "created_date") ?: Date()))
        slTimeTitle = ImageDrawer2.createWorkingLayout(
            time,
            Layout.Alignment.ALIGN_CENTER,
            textPaint,
            (rectW - marginH * 2).toInt()
        )

        invalidate()
    }
}
