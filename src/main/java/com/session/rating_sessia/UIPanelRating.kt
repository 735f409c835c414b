/*
 * Draws a small status panel from the cached profile response: an optional rank icon, then text
 * that alternates between the rank name and the formatted rating. Profile success events and theme
 * changes re-read the cache through refreshDrawData, which rebuilds the layouts when the data
 * changed and then resizes or redraws the view. A repeating task flips showConverted every three
 * seconds, and onDraw moves the animation value toward 0 or animationMax, redrawing each frame
 * until it arrives. Attach and detach bind and unbind events, start and stop the task, and decide
 * whether to resend the request.
 */
package com.session.rating_sessia

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import com.session.core.activity.BaseActivity
import com.session.core.api.SimpleRequestDynamic
import com.session.core.api.requestProfile
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.Args
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.drawCenterY
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.restoreAlpha
import com.session.core.extensions.setAlphaSafety
import com.session.core.extensions.setWH
import com.session.core.extensions.wrap
import com.session.core.interfaces.api
import com.session.core.ui.UIShell
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.FormatHelper
import com.garraria.ArgumentHasher
import com.garraria.EventsUtils
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.RepeatingTask
import com.garraria.shorts.bind
import com.garraria.shorts.unbind
import com.garraria.updater.hasSuccessEvent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class UIPanelRating(context: Context
): View(context), EventsUtils.EventHandler, CoroutineScope {
    /**
     * Pixel sizes for the horizontal layout. textMaxWidth caps each text both when sizing the view
     * and when drawing it.
     */
    companion object {
        private val padLeft = RealSizes.intSize8
        private val imageSize = RealSizes.intSize20
        private val padBetween = RealSizes.intSize5
        private val textMaxWidth = RealSizes.intSize70
    }

    private var shell: UINavShell? = null
    private val request: SimpleRequestDynamic = api.userApi.profile
    /**
     * Evaluated once at construction from the cached profile id, so every cache read, resend and
     * success check uses that id.
     */
    private val args = Args(requestProfile.cacheData?.id)
    /**
     * Hash of the last title, icon and rating. Layouts and the icon are rebuilt only when it
     * changes.
     */
    private var dataHash = 0
    private var slRankName: StaticLayoutWrapper? = null
    private var slRating: StaticLayoutWrapper? = null
    private var widthCalc = RealSizes.intSize0
    private val getterIcon = BitmapPaintGetter(this).setAnimation(150)
    private var showConverted = false
    /**
     * Stays zero until the first detach, so the first attach always passes the 30-second check and
     * sends the request.
     */
    private var detachTime = 0L
    /**
     * Elapsed milliseconds from 0, with the rank name fully shown, to animationMax, with the
     * rating fully shown. animationCenter (250) is the point where one text hands over to the
     * other.
     */
    private var animation = 0.0
    private var animationMax = 500.0
    private var animationCenter = animationMax / 2
    private var lastDraw = 0L
    private val interpolator = AccelerateDecelerateInterpolator()

    // Periodically switches the panel between the rank name and the rating value
    private val service = object : RepeatingTask() {
        override fun getTimeout(): Int = 3_000

        override fun process() {
            showConverted = !showConverted
            invalidate()
        }
    }

    /**
     * Reads only the cache and never sends a request. It ends with requestLayout when the width
     * changed and invalidate otherwise, so callers need no further step.
     */
    private fun refreshDrawData() {
        val data = request.getCacheData(*args)
        val title = data?.getString(null, "rating_sessia", "rank", "name")
        val icon = data?.getString(null, "rating_sessia", "rank", "icon")
        val rating = data?.getDouble(null, "rating_sessia", "rating")
        val hash = ArgumentHasher.Get(title, icon, rating)
        if (hash != dataHash) {
            dataHash = hash
            slRankName = title?.let { Paints.GetSL(it, "OpenSans-SemiBold.ttf", 14, Color.WHITE).wrap() }
            slRating = rating?.let { Paints.GetSL(FormatHelper.getPrice(it), "OpenSans-SemiBold.ttf", 14, Color.WHITE).wrap() }
            if (icon != null)
                getterIcon.setResource(icon, imageSize, Color.WHITE)
            else
                getterIcon.reset()
        }
        var width = 0
        // With a light status bar the width stays 0, which hides the panel. When no shell is
        // found, the panel is sized as if the bar were dark.
        if (shell?.isDarkStatusBar != false) {
            if (slRankName != null) {
                width += padLeft

                if (icon != null)
                    width += imageSize + padBetween

                // For example, a 90 px rank name and a 40 px rating with a cap of 70 give max(70,
                // 40) = 70. Width is reserved only when a rank name exists, and icon space only
                // when the cache has an icon string.
                width += max(min(textMaxWidth, slRankName!!.width), min(textMaxWidth, slRating?.width ?: 0))
            }
        }
        if (width != widthCalc) {
            widthCalc = width
            requestLayout()
        } else
            invalidate()
    }

    override val coroutineContext: MainCoroutineDispatcher
        get() = Dispatchers.Main

    /**
     * A success for these args brings new data, and a theme change can flip isDarkStatusBar and
     * with it the width. Both cases rebuild from the cache.
     */
    override fun handle(event: Int, data: Any?) {
        when {
            request.hasSuccessEvent(event, data, args = args) -> refreshDrawData()
            BaseActivity.eventSystemThemeChanged == event -> refreshDrawData()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        shell = searchNavShell()
        refreshDrawData()
        // Resends only when the view was detached more than 30 seconds ago. abs keeps the check
        // symmetric if the clock has moved backward.
        if (abs(detachTime - System.currentTimeMillis()) > 30_000)
            request.Send(*args)
        bind()
        service.start(service.timeout)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        shell = null
        detachTime = System.currentTimeMillis()
        unbind()
        service.stop()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (shell?.isDarkStatusBar != false) {
            var currentPoint = padLeft
            // Icon space is reserved once a resource is set, even before its bitmap loads, so the
            // text stays where the width calculation placed it.
            if (getterIcon.key != null) {
                val bitmap = getterIcon.bitmap
                if (bitmap != null) {
                    val r = Paints.Rect
                    r.setWH(currentPoint, (measuredHeight - imageSize) / 2, imageSize, imageSize)
                    ImageDrawer2.DrawImage(canvas, bitmap, r, false, true, getterIcon.getAnimationAlpha(), false)
                }
                currentPoint += padBetween + imageSize
            }
            val slRankName = slRankName
            val slRating = slRating
            // Text is drawn only when both layouts exist. With only a rank name, the width is
            // reserved but no text appears.
            if (slRankName != null && slRating != null) {
                val animationNow = System.currentTimeMillis()
                // Capping the step at 30 ms means that after a pause, or on the first frame when
                // lastDraw is 0, the transition advances at most 30 ms instead of finishing at
                // once.
                val animationDelay = min(animationNow - lastDraw, 30L)
                lastDraw = animationNow

                // First half fades the rank name out, second half fades the rating in
                if (animation < animationCenter) {
                    // For example, an animation of 125 gives a percent of 0.5, an interpolation of
                    // 0.5 and an alpha of 127, with the name shifted left by half of floatSize5.
                    val percent = (animation / animationCenter).toFloat()
                    val interpolate = interpolator.getInterpolation(percent)
                    val move = -RealSizes.floatSize5 * interpolate
                    slRankName.setAlphaSafety((255 * (1 - interpolate)).toInt())
                    slRankName.drawCenterY(canvas, (currentPoint + move).toInt(), measuredHeight, scaleWidth = textMaxWidth)
                    slRankName.restoreAlpha()
                } else {
                    // The rating slides in from the right: its offset shrinks from floatSize5 to 0
                    // while its alpha rises from 0 to 255.
                    val percent = ((animation - animationCenter) / animationCenter).toFloat()
                    val interpolate = interpolator.getInterpolation(percent)
                    val move = RealSizes.floatSize5 * (1 - interpolate)
                    slRating.setAlphaSafety((255 * interpolate).toInt())
                    slRating.drawCenterY(canvas, (currentPoint + move).toInt(), measuredHeight, scaleWidth = textMaxWidth)
                    slRating.restoreAlpha()
                }

                // Redraws continue while the animation lags behind showConverted, and the value is
                // clamped at animationMax or 0. Once it arrives, redraws stop until the next
                // toggle or refresh.
                if ((showConverted && animation < animationMax) || (!showConverted && animation > 0)) {
                    if (showConverted && animation < animationMax)
                        animation = min(animation + animationDelay, animationMax)
                    else if (!showConverted && animation > 0)
                        animation = max(animation - animationDelay, 0.0)
                    invalidate()
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Ignores the parent's specs and always measures with specs built from widthCalc and
        // UIShell.panelHeight.
        super.onMeasure(getMeasureSpec(widthCalc), getMeasureSpec(UIShell.panelHeight))
    }
}
