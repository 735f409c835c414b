/*
 * Draws a balance card header onto a canvas: a rounded coloured background with a shadow, a sharp
 * and a blurred currency image, the formatted balance amount, an uppercase balance label and a
 * currency icon. Every size, position and alpha comes from three factors stored by setK (kScroll,
 * eased through the screen interpolator; kCard; and an optional kAlpha) together with sizes from
 * UIScreenPayoutV3, so callers set these factors before each draw. Each image section is skipped
 * until its getter holds a bitmap. The amount layout and the currency bitmap are built on the
 * first draw and reused afterwards. When the panel is a UIPanelCards, the icon's resting x follows
 * this header's card inside the scrolled strip.
 */
package com.session.payout.ui.v3

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Region
import android.os.Build
import android.view.View
import com.session.core.AppConstKt
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.getCurrencyDigitsFormat
import com.session.core.extensions.searchCurrency
import com.session.core.extensions.setShadowLayerSafe
import com.session.core.extensions.setWH
import com.session.core.extensions.str
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.wrap
import com.session.core.ui.UIShell
import com.session.core.ui.shell.nav.TopLayout
import com.session.core.ui.shell.nav.getOffset
import com.session.core.utils.FormatHelper
import com.garraria.CharsStyler
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.updater.DataResultDynamic

class PayoutBalanceHeader(
    private val panel: View,
    val data: DataResultDynamic
) {
    private val slConvertedBalanceAmountInfo: StaticLayoutWrapper
    private var getterBitmap: BitmapPaintGetter
    private var getterBitmapBlur: BitmapPaintGetter
    private var slConvertedBalanceAmount: StaticLayoutWrapper? = null
    private var bitmapConvertedBalanceAmountCurrency: Bitmap? = null
    private val paintRoundRect: Paint
    /**
     * If reading or parsing the configured colour throws, the colour falls back to the fixed ARGB
     * default, so a missing or malformed value never breaks construction.
     */
    private val colorPlaceholder = try {Color.parseColor(data.getString(null, "currencyPlaceholderColor"))} catch (t:Throwable){null} ?: 0xFF613BFE.toInt()
    private var isSearchVisible = false

    init {

        // Built once; draw scales this label to infoHeight and fades it in with scroll progress.
        slConvertedBalanceAmountInfo = "balance".str
            .uppercase()
            .let {
                Paints.GetSL(it, "OpenSans-SemiBold.ttf", 18, 0xFFddddddu.toInt()).wrap()
            }

        getterBitmap = BitmapPaintGetter(panel)

        // Configured against getterBitmap; draw shows this blurred bitmap behind the sharp one,
        // fading it in with kCard.
        getterBitmapBlur = BitmapPaintGetter(panel).apply {
            setBlurMaxSide(getterBitmap, 10, 150)
        }

        // While getterBitmap has no bitmap, draw skips the whole image section, including both
        // clips.
        data.getString(null, "currencyIcon")?.let { url ->
            getterBitmap.setUrl(url)
        }

        paintRoundRect = Paint().apply {
            isAntiAlias = true
            color = colorPlaceholder
        }
    }


    /**
     * Until setK is first called, draw uses kScroll 1 and kCard 0.
     */
    private var kScroll = 1f
    private var kCard = 0f
    /**
     * Only stores the factors, which take effect on the next draw. Leaving out kAlpha resets it to
     * null, which brings back the computed alpha.
     */
    fun setK(kScroll: Float, kCard: Float, kAlpha: Float? = null){
        this.kScroll = kScroll
        this.kCard = kCard
        this.kAlpha = kAlpha
    }
    private var kAlpha: Float? = null

    /**
     * On the next draw, visible search moves the amount's card-state top down by
     * UIShell.panelHeight.
     */
    fun setSearchVisible(isSearchVisible: Boolean) {
        this.isSearchVisible = isSearchVisible
    }

    fun draw(
        canvas: Canvas,
        widthHeader: Float,
        offsetX: Float,
        offsetY: Float
    ){
        // The fades and moves below use this eased value; only the header ratio and yTopDraw use
        // raw kScroll.
        val interpolatedProgress = UIScreenPayoutV3.interpolator.getInterpolation(kScroll)

        // The base ratio runs from heightHeader/widthHeader at kCard 0 to
        // heightHeaderMin/widthHeader at kCard 1, then moves toward 0.628 by kScroll. For example,
        // a base of 0.4 at kScroll 0.5 gives 0.514.
        val ratioHeader = UIScreenPayoutV3.heightHeaderMin.let { _heightHeaderMin ->
            (_heightHeaderMin + (1f-kCard) * (UIScreenPayoutV3.heightHeader - _heightHeaderMin)) / UIScreenPayoutV3.widthHeader
        }.let {
            it + (0.628f - it) * kScroll
        }
        val heightHeader = ratioHeader * widthHeader

        // A set kAlpha wins. Otherwise kCard 1 gives 1, and kCard 0 gives the eased progress, so
        // progress 0.25 gives alpha 63.
        val alphaFactor = kAlpha ?: (kCard + (1f - kCard) * interpolatedProgress)
        val alpha: Int = (alphaFactor * 255f).toInt()

        // ---------------------
        val rRect = Paints.RectF
        rRect.set(
            offsetX,
            offsetY,
            offsetX + widthHeader,
            offsetY + heightHeader
        )

        // The corner radius falls to 0 as kCard reaches 1. The shadow alpha also scales with
        // 1-kCard, so a full card has square corners and no shadow.
        val radius = RealSizes.f12 * (1 - kCard)

        paintRoundRect.run {
            color = colorPlaceholder
            this.alpha = alpha
            setShadowLayerSafe(
                RealSizes.f6,
                0f,
                RealSizes.f3,
                Color.argb((100 * alphaFactor * (1f - kCard)).toInt(), 0,0,0)
            )
        }
        canvas.drawRoundRect(rRect, radius, radius, paintRoundRect)


        // section getterBitmap
        getterBitmap.bitmap?.let { bitmap ->

            val rounds: Int = (kCard * AppConstKt.roundScreenConst).toInt()

            // yTopDraw runs from heightHeaderMin at kScroll 0 to heightHeader at kScroll 1.
            val diff = UIScreenPayoutV3.heightHeader - UIScreenPayoutV3.heightHeaderMin
            val yTopDraw = (UIScreenPayoutV3.heightHeaderMin + diff * kScroll)


            // cut the rounded screen corners below the header out of the drawing area
            if (rounds > 0) {

                // This save pairs with the final restore under the same rounds > 0 test, so both
                // must keep that condition.
                canvas.save()

                val mRect1 = Paints.Rect
                mRect1.set(
                    0,
                    - getOffset(TopLayout.Panel),
                    UIScreenPayoutV3.widthHeader,
                    (rounds + yTopDraw).toInt()
                )
                mRect1.setWH(
                    0,
                    yTopDraw,
                    UIScreenPayoutV3.widthHeader,
                    getOffset(TopLayout.Panel) + UIScreenPayoutV3.heightHeader
                )

                val clipPath = Paints.ClipRound(mRect1, rounds)

                // clipOutPath exists from API 26; older versions subtract the path with
                // Region.Op.DIFFERENCE instead.
                if (Build.VERSION.SDK_INT >= 26) {
                    canvas.clipOutPath(clipPath)
                } else {
                    canvas.clipPath(clipPath, Region.Op.DIFFERENCE)
                }
            }

            // The blurred copy spans from minus the panel offset down to heightHeader plus rounds,
            // with alpha kCard*255, so it is invisible at kCard 0.
            getterBitmapBlur.bitmap?.let { bitmapBlur ->
                ImageDrawer2.DrawImage(canvas, bitmapBlur, Paints.Rect.let {
                    it.set(
                        0,
                        - getOffset(TopLayout.Panel),
                        UIScreenPayoutV3.widthHeader,
                        UIScreenPayoutV3.heightHeaderMin + diff + rounds
                    )
                    it
                }, true, (kCard * 255f).toInt())

            }
            // now draw normal, clipped to the rounded card
            if (radius > 0f) {
                // Saved only when radius > 0 and restored under the same test before the rounds
                // restore, so the saves and restores stay nested.
                canvas.save()
                // Reset to the header bounds so the clip matches the background drawn above.
                rRect.set(
                    offsetX,
                    offsetY,
                    offsetX + widthHeader,
                    offsetY + heightHeader
                )
                canvas.clipPath(Paints.ClipRound(rRect, radius))
            }
            ImageDrawer2.DrawImage(canvas, bitmap, Paints.Rect.let {
                it.set(
                    offsetX.toInt(),
                    offsetY.toInt(),
                    (offsetX + widthHeader).toInt(),
                    (offsetY + heightHeader).toInt()
                )
                it
            }, true, (255f * interpolatedProgress).toInt())
            if (radius > 0f) {
                canvas.restore()
            }
            if (rounds > 0) {
                canvas.restore()
            }
        }

        // section slConvertedBalanceAmount
        val drawn = run {
            // Built only while null, so later changes to balanceAmount or currencyIsoCode in data
            // are not shown.
            if (slConvertedBalanceAmount == null) {

                val currencyFormat = getCurrencyDigitsFormat(
                    data.getString(null, "currencyIsoCode")?.searchCurrency()
                )
                val balance = data.getDouble(0.0, "balanceAmount")

                slConvertedBalanceAmount = CharsStyler.create().apply {
                    // Format using the found currency formatting options
                    val priceString = FormatHelper.getPrice(balance, currencyFormat)
                    // For example, "1234.56" splits into "1234" at size 20, then "." at 20, then
                    // "56" at size 16. The separator is always drawn as a dot.
                    val parts = priceString.split(Regex("[.,]"))

                    appendWithSize(parts[0], 20)
                    // With no separator, only the integer part is appended.
                    parts.getOrNull(1)?.let { decimal ->
                        appendWithSize(".", 20)
                        appendWithSize(decimal, 16)
                    }
                }.get()
                    .let {
                        Paints.GetSL(it, "OpenSans-SemiBold.ttf", 20, 0xFFffffffu.toInt()).wrap()
                    }

                bitmapConvertedBalanceAmountCurrency = data.getString(null, "currencyIsoCode")?.let { iso ->
                    UIScreenPayoutV3.createCurrencyBitmap(iso)
                }
            }
            slConvertedBalanceAmount
        }

        if (drawn != null) {
            // Runs from 0.6 of widthHeader at kCard 0 to 0.669 at kCard 1.
            val minScaleX = widthHeader * (kCard * (0.669f - 0.6f) + 0.6f)
            val sizePerspective = drawn.height.toFloat() to drawn.width.toFloat()
            val startSizeMin = UIScreenPayoutV3.amountHeightMin2 + (UIScreenPayoutV3.amountHeightMin - UIScreenPayoutV3.amountHeightMin2) * kCard
            val endSizeMax = UIScreenPayoutV3.amountHeightMin2 + (UIScreenPayoutV3.amountHeightMax - UIScreenPayoutV3.amountHeightMin2) * kCard

            // With panelHeight 100 and startSizeMin 40 this is -70, or 30 while search is visible.
            val startTopDraw = -(UIShell.panelHeight + startSizeMin) / 2f + if (isSearchVisible) UIShell.panelHeight else 0

            // Equals startTopDraw at kCard 1 and 0.4 of heightHeader at kCard 0. As progress
            // rises, yTopShift moves it to startTopDraw2.
            val minTopDraw = startTopDraw * kCard + 0.4f * heightHeader * (1f - kCard)
            val startTopDraw2 = 0.45f * heightHeader


            // kSize1 makes the layout startSizeMin tall. kSize2 eases toward the smaller of two
            // limits: the endSizeMax height, and a width of 66.9% of the panel. For a 30x120
            // layout, endSizeMax 60 and panel 300, the limits are 2 and 1.67, so the width limit
            // wins.
            val kSize1 = startSizeMin / sizePerspective.first
            val kSize2 = kSize1 + (minOf(
                endSizeMax / sizePerspective.first,
                panel.measuredWidth * 0.669f / sizePerspective.second
            ) - kSize1) * interpolatedProgress

            val scaleX = UIScreenPayoutV3.calcScale(drawn, kSize2, minScaleX)

            val widthText = scaleX * sizePerspective.second

            // At kCard 1 this reduces to (factorCurrencyMax*progress + 1)*kSize2*0.55. At kCard 0
            // the progress term is 1.
            var increaseScale = (UIScreenPayoutV3.factorCurrencyMax + UIScreenPayoutV3.factorCurrencyCard * (1f - kCard)) * (interpolatedProgress + (1f - interpolatedProgress) * (1f - kCard)) + 1f
            increaseScale = increaseScale * kSize2 * 0.55f

            // Capped at RealSizes.d50; 0 without a currency bitmap, leaving only the gap.
            val drawnWidthCurrency = ((bitmapConvertedBalanceAmountCurrency?.width ?: 0) * increaseScale).toInt()
                .coerceAtMost(RealSizes.d50)

            val x1Start = RealSizes.f8
            val x1Finish = RealSizes.d24
            val x1Interpolated = x1Start + (x1Finish - x1Start) * interpolatedProgress

            val paddingExternalCard = RealSizes.f16

            // Sums the text width, the gap and the icon width; xText centres that group within
            // widthHeader.
            val spannableWidthWithoutCurrency = widthText + x1Interpolated + drawnWidthCurrency

            val xText = (widthHeader - spannableWidthWithoutCurrency) / 2f
            // Centred at kCard 1, and inset by paddingExternalCard at kCard 0.
            val xTextCard = xText * kCard + (1f - kCard) * paddingExternalCard

            val infoHeight = UIScreenPayoutV3.someRelativeValue * 0.3f
            val yInfoStart = minTopDraw + startSizeMin
            val infoScale = infoHeight / slConvertedBalanceAmountInfo.height

            // centred position of the currency icon when the card is expanded
            val widthTextMin = sizePerspective.second * kSize1
            // Icon x for the group centred at kSize1, placed just after the text and the x1Start
            // gap.
            val xCurrencyCard = (widthHeader - (widthTextMin + x1Start + drawnWidthCurrency)) / 2f + widthTextMin + x1Start

            val yTopShift = (startTopDraw2 - minTopDraw) * interpolatedProgress

            // As progress rises, eases from xTextCard to paddingExternalCard, plus x1Start scaled
            // by kCard.
            val xTextFront = offsetX + (xTextCard + (paddingExternalCard + kCard * x1Start - xTextCard) * interpolatedProgress)


            UIScreenPayoutV3.drawSl(
                canvas,
                drawn,
                xTextFront,
                offsetY + (minTopDraw + yTopShift),
                kSize2,
                minScaleX,
                alpha
            )

            // The label sits just below the amount at its smallest size, moves to just below
            // endSizeMax at startTopDraw2, and is transparent at progress 0.
            UIScreenPayoutV3.drawSl(
                canvas,
                slConvertedBalanceAmountInfo,
                xTextFront,
                offsetY + yInfoStart + (startTopDraw2 + endSizeMax - yInfoStart) * interpolatedProgress,
                infoScale,
                minScaleX,
                (255f * interpolatedProgress).toInt()
            )


            bitmapConvertedBalanceAmountCurrency?.let { bitmap ->
                val widthBmp = bitmap.width

                val sp8 = RealSizes.d8
                val wHeaderCard = UIScreenPayoutV3.widthHeaderCard - sp8 - sp8

                // The icon's scale at the smallest text size with the largest currency factors,
                // used to subtract the icon width from the card's right edge.
                val _ratio = (kSize1 * (UIScreenPayoutV3.factorCurrencyMax + 1f + UIScreenPayoutV3.factorCurrencyCard) * 0.55f)

                // place the icon next to this drawer's card in the cards strip
                if (panel is UIPanelCards) {
                    // Right-aligns the icon inside the matching card, allowing for the strip's
                    // scroll. If no drawer matches, minXSaved keeps its previous value.
                    panel.listCardDrawers?.forEachIndexed { ix, it ->
                        if (it == this) {
                            minXSaved = (panel.linearCards.getChildAt(ix).left + sp8).toFloat() - panel.scrollCards.scrollX + wHeaderCard - RealSizes.f16 - widthBmp * _ratio
                        }
                    }
                }

                // Centred icon position at kCard 1, card-strip position at kCard 0.
                val startCardX = xCurrencyCard * kCard + (1f - kCard) * minXSaved

                val paddingCard = RealSizes.f24
                // At kCard 1: the capped full amount width plus twice paddingCard; at kCard 0:
                // minXSaved.
                val finishCardX = kCard * (minOf(
                    UIScreenPayoutV3.amountHeightMax / sizePerspective.first * sizePerspective.second,
                    panel.measuredWidth * 0.669f
                ) + paddingCard + paddingCard) + (1f - kCard) * minXSaved

                val heightCurrency = (bitmap.height * increaseScale).toInt()
                // Centres the icon vertically within the text block, whose height grows from
                // startSizeMin to endSizeMax plus infoHeight with progress.
                val topY = (offsetY + minTopDraw + yTopShift + (startSizeMin + (endSizeMax + infoHeight - startSizeMin) * interpolatedProgress - heightCurrency) / 2f).toInt()
                val x2 = (startCardX + (finishCardX - startCardX) * interpolatedProgress).toInt()

                val rect = Paints.Rect

                rect.set(
                    x2,
                    topY,
                    drawnWidthCurrency + x2,
                    heightCurrency + topY
                )

                ImageDrawer2.DrawImage(
                    canvas,
                    bitmap,
                    rect,
                    false,
                    true,
                    alpha,
                    false
                )
            }
        }
    }

    /**
     * Kept between draws so the last matched card position is reused; it stays 0 until a
     * UIPanelCards match sets it.
     */
    private var minXSaved = 0f


}
