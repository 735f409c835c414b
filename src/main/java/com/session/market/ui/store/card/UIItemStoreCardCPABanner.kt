/*
 * Shows a two-column banner card whose rows come from string fields of the bound data. `setData`
 * rebuilds two row lists: left rows hold a title and a value that may sit in a coloured pill, and
 * right rows hold one styled block of text. The inner `frame` view reads those lists in
 * `onMeasure` to size itself and in `onDraw` to paint a white left side with an icon and a magenta
 * right column. Rows in each column are spaced evenly over its height. Clicking the card opens a
 * fixed route when that pattern can be run.
 */
package com.session.market.ui.store.card

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.view.View

import com.session.core.AppConstKt
import com.session.core.Urls
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.click
import com.session.core.extensions.drawCenterY
import com.session.core.extensions.getDisplayWidth
import com.session.core.extensions.measureSpec
import com.session.core.extensions.notEmpty
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.extensions.setWH
import com.session.core.extensions.str
import com.session.core.extensions.wrap
import com.session.core.runUrl
import com.garraria.CharsStyler
import com.garraria.DrawableUtils
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.chars
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

@SuppressLint("ResourceType")
class UIItemStoreCardCPABanner(context: Context) : BaseViewItem<DataItemStoreCardCPABanner>(context) {
    /**
     * A left-column row whose title wraps to `widthTitle`. Its height is the larger of the title
     * height and the value height, plus vertical pill padding when `roundColor` is set. For
     * example, a 40px title and a 20px value with a 2px `padRoundV` give max(40, 24) = 40.
     */
    class BannerLeftItem(private val title: CharSequence, private val value: CharSequence, val roundColor: Int? = null) {
        val slTitle = Paints.GetSL(title, widthTitle, "OpenSans-Regular.ttf", fontSize, Color.BLACK).wrap()
        val slValue = Paints.GetSL(value, "OpenSans-Regular.ttf", fontSizeBig, Color.BLACK).wrap()

        val height get() = slTitle.height.coerceAtLeast(slValue.height + (roundColor?.let { padRoundV * 2 } ?: 0))
    }

    /**
     * A right-column row whose text wraps to `widthTotal`, which is the right column width minus a
     * side pad on each side.
     */
    class BannerRightItem(private val title: CharSequence) {
        val slTitle = Paints.GetSL(title, widthTotal, "OpenSans-Regular.ttf", fontSize, Color.WHITE).wrap()

        val height get() = slTitle.height
    }

    /**
     * `setData` fills these lists and the frame reads them, so list order is the top-to-bottom
     * drawing order.
     */
    private val listDrawElementsLeft = ArrayList<BannerLeftItem>()
    private val listDrawElementsRight = ArrayList<BannerRightItem>()

    private val frame = object : View(context) {
        private val getter = BitmapPaintGetter(this).setResource("kick_loyalty_settings_banner_icon")

        init {
            background = DrawableUtils.Round(Color.WHITE, AppConstKt.roundGridConst)
            setClipToOutlineSafe(true)
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)

            // icon in the bottom right corner of the left side
            getter.bitmap?.let {
                // Scales the icon to `heightMin` tall while keeping its aspect ratio, with its
                // right edge on the column split and its bottom on the view bottom. For example, a
                // 200x100 bitmap with `heightMin` 80 becomes 160 wide.
                val width = heightMin * it.width / it.height
                val rect = Paints.Rect
                rect.setWH(widthLeftSide - width, measuredHeight - heightMin, width, heightMin)

                ImageDrawer2.DrawImage(canvas, it, rect, true)
            }

            // left rows are spread evenly over the height, values are centered in one column
            var h = measuredHeight - listDrawElementsLeft.sumOf { it.height }
            val dH = h / (listDrawElementsLeft.size + 1)

            var sum = dH
            var maxWidthValue = 0
            // Finds the widest value so that every value can be centred inside one shared column
            // that starts at `padLeftSide_ValueLeft`.
            listDrawElementsLeft.forEach { maxWidthValue = maxWidthValue.coerceAtLeast(it.slValue.width) }
            listDrawElementsLeft.forEach {
                val cH = it.height

                it.slTitle.drawCenterY(canvas, padLeftSide_TitleLeft, cH, sum)

                // For example, if the widest value is 60 and this one is 40, this value starts 10
                // to the right of the column start.
                val left = padLeftSide_ValueLeft + (maxWidthValue - it.slValue.width) / 2

                it.roundColor?.let { color ->
                    val rectF = Paints.RectF
                    // The pill extends `padRoundH` left and right and `padRoundV` above and below
                    // the value, and is centred vertically within the row.
                    rectF.setWH(left - padRoundH, sum + (cH - it.slValue.height) / 2 - padRoundV, padRoundH + padRoundH + it.slValue.width, padRoundV + padRoundV + it.slValue.height)
                    val paint = Paints.FillPaint
                    paint.color = color
                    canvas.drawRoundRect(rectF, RealSizes.f5, RealSizes.f5, paint)
                }

                it.slValue.drawCenterY(canvas, left, cH, sum)

                sum += cH + dH
            }
            val rect = Paints.Rect
            // Fills the right column from the split to the full width; the right rows are drawn
            // over this fill.
            rect.set(widthLeftSide, 0, measuredWidth, measuredHeight)
            val paint = Paints.FillPaint
            paint.color = 0xFFFD61D9.toInt()
            canvas.drawRect(rect, paint)

            // Uses the same even spacing for the right rows, but draws each one from the top of
            // its slot instead of centring it.
            h = measuredHeight - listDrawElementsRight.sumOf { it.height }
            val dHR = h / (listDrawElementsRight.size + 1)
            sum = dHR
            listDrawElementsRight.forEach {
                val cH = it.height

                it.slTitle.draw(canvas, widthLeftSide + padLeftSide_TotalLR, sum)

                sum += cH + dHR
            }
            AppConstKt.drawGridRound(canvas, this)
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // The height needed by each column is its rows, the gaps between rows and the top and
            // bottom pads. For example, two 40px rows with a 5px gap and 8px pads need 101. With
            // an empty list, size-1 subtracts one gap, but the final height is still at least
            // `heightMin`. The incoming height spec is replaced by this value, while the width
            // spec passes through unchanged.
            val hL = listDrawElementsLeft.sumOf { it.height } + padLeftSide_Between_V * (listDrawElementsLeft.size - 1) + padLeftSide_Top + padLeftSide_Bottom
            val hR = listDrawElementsRight.sumOf { it.height } + padLeftSide_Between_V * (listDrawElementsRight.size - 1) + padLeftSide_Top + padLeftSide_Bottom
            super.onMeasure(widthMeasureSpec, hL.coerceAtLeast(hR).coerceAtLeast(heightMin).measureSpec)
        }
    }

    init {
        setBackgroundColor(Color.WHITE)
        // The height given here is not used by the frame, because its `onMeasure` supplies its own
        // height.
        addView(frame, LPR.create(RealSizes.d100).margins(marginSide, RealSizes.d12, marginSide, RealSizes.d8).get())
        click {
            // The route opens only when `canRunPattern` accepts it; otherwise the click does
            // nothing.
            if (Urls.canRunPattern("/rating/sessia")) "/rating/sessia".runUrl()
        }
    }

    override fun setData(data: DataItemStoreCardCPABanner) {
        val state = data.data
        val showKickbacks = data.showKickbacks

        listDrawElementsLeft.clear()

        val kich = state.getString(null, "kick_loyalty_settings")?.notEmpty()

        val baseMax = "kicks_cpa_up_to".str

        // The base row is added only when the value is present and is not "0%". Its value sits in
        // a gold pill.
        if (kich != null && kich != "0%")
            listDrawElementsLeft.add(BannerLeftItem(
                CharsStyler.create().append("kick_loyalty_settings_banner_base".str, "OpenSans-SemiBold.ttf").get(), "$baseMax $kich",
                0xFFEACB59.toInt()
            ))

        val rankCoeff = state.getString(null, "rank", "bonus")
        val rankName = state.getString(null, "rank", "name")

        // The rank row needs both a name and a non-empty bonus. The title is purple, and the white
        // bonus is drawn in a purple pill.
        if (rankName != null && rankCoeff != null && rankCoeff.isNotEmpty())
            listDrawElementsLeft.add(BannerLeftItem(
                CharsStyler.create().append("${"kick_loyalty_settings_status_banner".str} $rankName", fontSize, "OpenSans-SemiBold.ttf", 0xFF613BFE.toInt()).get(), CharsStyler.simple(rankCoeff, fontSizeBig, Color.WHITE),
                0xFF613BFE.toInt()
            ))

        val userMaxKich = state.getString(null, "kick_max_loyalty_settings")?.notEmpty()

        // `showKickbacks` controls the kickback rows in both columns. This one has no pill.
        if (showKickbacks && userMaxKich != null && userMaxKich != "0%")
            listDrawElementsLeft.add(BannerLeftItem("kick_loyalty_settings_banner_base_kickback".str, CharsStyler.simple("$baseMax $userMaxKich", fontSize, Color.BLACK)))


        listDrawElementsRight.clear()
        val kichUser = state.getString(null, "kick_loyalty_settings_user")
        // The user row stacks a small caption above a larger value, with the number itself in the
        // largest size.
        if (!kichUser.isNullOrEmpty() && kichUser != "0%")
            listDrawElementsRight.add(BannerRightItem(
                chars()
                    .size(12)
                    .text("kick_loyalty_settings_user_banner".str)
                    .text("\n")
                    .size(fontSizeBig)
                    .text("$baseMax ")
                    .size(fontSizeBigBig)
                    .text(kichUser)
            ))

        val maxUserKich = state.getString(null, "kick_max_loyalty_settings_user")
        if (showKickbacks && !maxUserKich.isNullOrEmpty() && maxUserKich != "0%")
            listDrawElementsRight.add(BannerRightItem(CharsStyler.create("kick_loyalty_settings_banner_kickback".str).append(" ").append("$baseMax $maxUserKich").get()))

        // Both lists were cleared before refilling, so repeated binds do not duplicate rows. The
        // frame re-measures because row heights may have changed.
        frame.requestLayout()
    }

    companion object {
        private const val fontSize = 13
        private const val fontSizeBig = 15
        private const val fontSizeBigBig = 19

        /**
         * All widths are computed once from the display width. For example, a width of 1080 with
         * 48 margins gives a 984 card, a 328 right column and a 656 left side.
         */
        private val dw = getDisplayWidth()
        private val marginSide = RealSizes.d16
        private val widthCard = dw - marginSide - marginSide
        private val widthRightSide = widthCard / 3

        private val widthLeftSide = dw - marginSide - marginSide - widthRightSide
        private val padLeftSide_TitleLeft = RealSizes.d10
        /**
         * The value column starts a fixed distance before the left side's right edge.
         */
        private val padLeftSide_ValueLeft = widthLeftSide - RealSizes.d90

        private val padLeftSide_Top = RealSizes.d8
        private val padLeftSide_Between_V = RealSizes.d5
        private val padLeftSide_Between_H = padLeftSide_TitleLeft
        private val padLeftSide_Bottom = padLeftSide_Top

        private val padLeftSide_TotalLR = padLeftSide_Between_H
        private val padRoundH = padLeftSide_Between_V
        private val padRoundV = RealSizes.d2

        private val heightMin = RealSizes.d80


        /**
         * Titles wrap before reaching the value column, keeping one side pad of clearance on each
         * side.
         */
        private val widthTitle = padLeftSide_ValueLeft - padLeftSide_TotalLR - padLeftSide_TotalLR
        private val widthTotal = widthRightSide - padLeftSide_TotalLR - padLeftSide_TotalLR
    }
}
