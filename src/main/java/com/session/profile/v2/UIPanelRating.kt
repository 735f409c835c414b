/*
 * Draws a compact panel with a rank icon and text that cross-fades between the rank name and the
 * numeric rating. refreshDrawData reads the request's cached data and rebuilds the text layouts
 * and icon only when a hash of the three values changes. It runs on attach, on a success event for
 * this request and args, and on a theme change, and it requests layout when the computed width
 * changes. A repeating task flips showConverted every 3000 ms. onDraw then steps `animation`
 * toward 0 or animationMax by elapsed frame time, invalidating until the value settles.
 */
package com.session.profile.v2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.session.core.activity.BaseActivity
import com.session.core.api.SimpleRequestDynamic
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.drawCenterY
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.restoreAlpha
import com.session.core.extensions.setAlphaSafety
import com.session.core.extensions.setWH
import com.session.core.extensions.wrap
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.ui.UIShell
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.FormatHelper
import com.garraria.EventsUtils
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ArgumentHasher
import com.garraria.RepeatingTask
import com.garraria.shorts.bind
import com.garraria.shorts.unbind
import com.garraria.updater.hasSuccessEvent
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * Handles events only between bind() on attach and unbind() on detach; as a CoroutineScope it runs
 * on the main dispatcher.
 */
class UIPanelRating(
    context: Context,
    private val request: SimpleRequestDynamic,
    private val args: Array<Any>
) : View(context), EventsUtils.EventHandler, CoroutineScope {
    companion object {
        private val padLeft = RealSizes.d3
        private val imageSize = RealSizes.d20
        private val padBetween = RealSizes.d5
        private val textMaxWidth = RealSizes.d70
    }

    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main
    /**
     * Hash of the last rank name, icon and rating; layouts are rebuilt only when a new hash
     * differs.
     */
    private var dataHash = 0
    private var shell: UINavShell? = null
    private var slRankName: StaticLayoutWrapper? = null
    private var slRating: StaticLayoutWrapper? = null
    private val getterIcon = BitmapPaintGetter(this).setAnimation(150)
    /**
     * Runs from 0 to animationMax (500). Below animationCenter (250) the rank name fades out, and
     * at or above it the rating fades in, so only one text is drawn per frame.
     */
    private var animation = 0.0
    private var animationMax = 500.0
    private var animationCenter = animationMax * 0.5
    /**
     * Width reported by onMeasure; it stays 0 when there is no rank name or the status bar is not
     * dark.
     */
    private var widthCalc = RealSizes.d0
    /**
     * Time of the previous onDraw, used to size each animation step.
     */
    private var lastDraw = 0L
    /**
     * True when the animation target is the rating (animationMax), false when it is the rank name
     * (0).
     */
    private var showConverted = false
    private val interpolator = AccelerateDecelerateInterpolator()

    //=========================================================================
    // Switches between the rank name and the rating on every tick
    private val service = object : RepeatingTask() {
        override fun getTimeout() = 3000
        override fun process() {
            // Flipping the target and invalidating starts a frame; onDraw then keeps invalidating
            // until `animation` reaches the new end.
            showConverted = !showConverted
            invalidate()
        }
    }
    //=========================================================================
    private var detachTime = 0L
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The shell must be found before refreshDrawData, because the width calculation reads its
        // isDarkStatusBar flag.
        shell = searchNavShell()
        refreshDrawData()
        bind()
        service.start(service.getTimeout())
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        shell = null
        detachTime = System.currentTimeMillis()
        unbind()
        service.stop()
    }

    //=========================================================================//
    //  handler
    //=========================================================================//

    override fun handle(event: Int, data: Any?) {
        // A matching success event means the cached data may have changed, so the layouts and
        // width are recomputed.
        if (request.hasSuccessEvent(event, data, args)) {
            refreshDrawData()
        } else when (event) {
            BaseActivity.eventSystemThemeChanged -> refreshDrawData()
        }
    }

    //=========================================================================//
    //  drawing
    //=========================================================================//

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Ignores the parent's specs: the width comes from refreshDrawData and the height is
        // always UIShell.panelHeight.
        super.onMeasure(
            widthCalc.getMeasureSpec(),
            UIShell.panelHeight.getMeasureSpec()
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val shell = this.shell
        // Draws nothing under a light status bar; without a shell, it draws as if the bar were
        // dark.
        if (shell != null && !shell.isDarkStatusBar) return

        var left = padLeft
        // The icon slot is reserved as soon as a key is set, even before the bitmap has loaded, so
        // the text does not shift when it arrives.
        if (getterIcon.key != null) {
            left += imageSize + padBetween
            getterIcon.bitmap?.let {
                Paints.Rect.setWH(padLeft, (measuredHeight - imageSize) / 2, imageSize, imageSize)
                ImageDrawer2.DrawImage(canvas, it, Paints.Rect, false, true, getterIcon.getAnimationAlpha(), false)
            }
        }

        // If either text layout is missing, only the icon is drawn and the animation does not
        // advance.
        slRankName ?: return
        slRating ?: return

        val timeDraw = System.currentTimeMillis()
        // Caps the step at 30 ms. On the first frame lastDraw is 0, so the raw difference is huge
        // and the step becomes 30.
        val diffTime = min(timeDraw - lastDraw, 30L)
        lastDraw = timeDraw

        if (animation < animationCenter) {
            val inter = interpolator.getInterpolation((animation / animationCenter).toFloat())
            // The rank name slides up to f5 to the left as it fades. For example, animation 125
            // gives ratio 0.5, which interpolates to 0.5, so alpha is 127 and the offset is
            // -0.5·f5.
            val move = -RealSizes.f5 * inter
            slRankName!!.setAlphaSafety((255 * (1-inter)).toInt())
            slRankName!!.drawCenterY(canvas, (left + move).toInt(), measuredHeight, scaleWidth = textMaxWidth)
            slRankName!!.restoreAlpha()
        } else {
            // Maps 250..500 to 0..1. At 500 the ratio is 1, so the rating has alpha 255 and offset
            // 0; at 250 it has alpha 0 and sits f5 to the right.
            val inter = interpolator.getInterpolation(((animation - animationCenter) / animationCenter).toFloat())
            val move = RealSizes.f5 * (1 - inter)
            slRating!!.setAlphaSafety((255 * inter).toInt())
            slRating!!.drawCenterY(canvas, (left + move).toInt(), measuredHeight, scaleWidth = textMaxWidth)
            slRating!!.restoreAlpha()
        }

        // A toggle in mid-fade reverses from the current value instead of restarting.
        if (showConverted && animation < animationMax) {
            animation = min(animation + diffTime, animationMax)
            invalidate()
        } else if (!showConverted && animation > 0) {
            animation = max(animation - diffTime, 0.0)
            invalidate()
        }
    }

    //=========================================================================//
    //  refresh
    //=========================================================================//

    private fun refreshDrawData() {
        // Stays 0, which hides the panel, unless the width branch below sets it.
        var needWidth = 0
        val data = request.getCacheData(*args)
        // With no cached data, all three values are null, and the layouts and icon are cleared.
        val rankName = data?.getString(null, "rating_sessia", "rank", "name")
        val rankIcon = data?.getString(null, "rating_sessia", "rank", "icon")
        val rating = data?.getDouble(null, "rating_sessia", "rating")
        val hash = ArgumentHasher.Get(rankName, rankIcon, rating)
        if (hash != dataHash) {
            dataHash = hash
            slRankName = rankName?.let {
                Paints.GetSL(it, "OpenSans-SemiBold.ttf", 14, Color.WHITE).wrap()
            }
            slRating = rating?.let {
                Paints.GetSL(FormatHelper.getPrice(it), "OpenSans-SemiBold.ttf", 14, Color.WHITE).wrap()
            }
            if (rankIcon != null) getterIcon.setResource(rankIcon, imageSize, Color.WHITE) else getterIcon.reset()
        }

        // No shell counts as a dark status bar, matching the early return in onDraw.
        if (if (shell != null) shell?.isDarkStatusBar!! else true) {
            // Width is computed only when a rank name layout exists; a rating alone leaves the
            // width at 0.
            slRankName?.width?.let { rankNameWidth ->
                var panelWidth = padLeft
                if (rankIcon != null) {
                    panelWidth += imageSize + padBetween
                }
                val rankTextWidth = min(textMaxWidth, rankNameWidth)
                // Each text width is capped at textMaxWidth, and the wider of the two is used. For
                // example, with rank name width 90, rating width 40 and a cap of 70: padLeft +
                // imageSize + padBetween + 70.
                panelWidth += max(min(textMaxWidth, slRating?.width ?: 0), rankTextWidth)
                needWidth = panelWidth
            }
        }

        // A width change needs a new measure pass; otherwise a redraw is enough to show the new
        // text.
        if (needWidth != widthCalc) {
            widthCalc = needWidth
            requestLayout()
        } else invalidate()
    }

}
