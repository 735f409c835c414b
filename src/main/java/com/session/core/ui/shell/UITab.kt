/*
 * Draws one tab as a centred icon. When highlighted, a text label is drawn below the icon, and an
 * enabled tab can show a counter bubble near the top right. setData must run before the first
 * draw, because onDraw reads the lateinit data. It loads the icon into a BitmapPaintGetter, drops
 * the cached label layout and points the counter at the tab's keys. highlight toggles the label
 * and the shifted second copy of the icon, then redraws. A long press opens an admin menu only
 * when Core.developer is set.
 */
package com.session.core.ui.shell

import android.content.Context
import android.graphics.Canvas
import android.text.Layout
import android.view.View
import com.session.core.Core
import com.session.core.data.DataTab
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.getStr
import com.session.core.extensions.setWH
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.wrap
import com.session.core.interfaces.BaseDrawableCounterBubble
import com.session.core.interfaces.counters
import com.session.core.interfaces.parseHelper
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes

class UITab(context: Context) : View(context) {
    /**
     * Starts true, so a tab shows its label until highlight(false) is called.
     */
    private var isHighlighted = true
    private lateinit var data: DataTab
    private val getter = BitmapPaintGetter(this)
        .setAnimation(150)
    init {
        setWillNotDraw(false)
        setOnLongClickListener {
            if (Core.developer.get()) {
                parseHelper.showAdminMenu(context)
                true
            } else false
        }
    }
    fun highlight(b: Boolean) {
        isHighlighted = b
        invalidate()
    }
    /**
     * Cached label layout; setData clears it so new text is laid out again, while highlight keeps
     * it.
     */
    private var staticLayout: StaticLayoutWrapper? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Builds the label lazily on the first highlighted draw and caches it. If data.text is
        // null, nothing is cached and the build is retried on every draw.
        val staticLayout = if (isHighlighted) {
            staticLayout ?: data.text?.getStr()?.let {
                Paints.GetSL(
                    it
                    , Layout.Alignment.ALIGN_CENTER
                    , "OpenSans-Regular.ttf"
                    , 12
                    , 0xFF613BFE.toInt()
                ).wrap().also { created -> this.staticLayout = created }
            }
        } else null

        val highlightOffset = if (isHighlighted) RealSizes.intSize5 else 0
        val iconSize = tabIconSize
        getter.bitmap?.let{bitmap->
            canvas.save()
            val x = (measuredWidth - iconSize) / 2
            // Icon, gap and label are centred as one block, e.g. height 60, icon 26, gap 5 and
            // label 14 give contentHeight 45 and y = 7 before the offset.
            val contentHeight =  staticLayout?.let{
                it.height + RealSizes.intSize5 + iconSize
            } ?: iconSize
            // the highlight offset only applies when the label is drawn below the icon
            val y = if (staticLayout != null) (measuredHeight - contentHeight)/2 + highlightOffset
            else (measuredHeight - contentHeight)/2

            val rect = Paints.Rect
            rect.setWH(x,y,iconSize,iconSize)

            ImageDrawer2.DrawImage(canvas
                , bitmap
                , rect
                , false
                , true
                , getter.getAnimationAlpha(data.run {
                    // A disabled tab uses alpha 50, and an enabled highlighted tab uses 255. An
                    // enabled unhighlighted tab uses disabledAlpha of 255, e.g. 0.8 gives 204.
                    if(enabled) {if(!isHighlighted) (disabledAlpha * 255).toInt() else 0xFF} else 50

                })
                , false
            )
            // Draws a second copy at alpha 100, shifted one pixel right and down, over the first.
            if(isHighlighted) {
                rect.offset(1,1)
                ImageDrawer2.DrawImage(canvas
                    , bitmap
                    , rect
                    , false
                    , true
                    , getter.getAnimationAlpha(100)
                    , false
                )
            }

            if (data.enabled) {
                if (drawableCounter.hasCounter) {
                    // Anchors the bubble from the right edge, moved in by half the icon's left
                    // margin and then by counterOffsetX. With width 80 and icon 26, x is 27, so
                    // the bubble x is 80 - bubbleWidth - 13 + counterOffsetX.
                    val x =
                        measuredWidth - drawableCounter.intrinsicWidth - x/2 + data.counterOffsetX
                    val y = y / 2
                    drawableCounter.draw(canvas, x, y)
                }
            }

            canvas.restore()
        }

        // Uses the same block height as the icon, e.g. 60 - 45/2 + 5 gives 43 with a highlight
        // offset of 5.
        staticLayout?.let{sl->
            sl.draw(
                canvas,
                measuredWidth/2,
                measuredHeight - (iconSize + RealSizes.intSize5 + sl.height)/2 + highlightOffset,0, measuredWidth)
        }
    }
    /**
     * Reloads the icon from tab.icon's string form, or resets the getter when there is none, so a
     * reused view never keeps the previous tab's image.
     */
    fun setData(tab: DataTab) {
        data = tab
        staticLayout = null
        val key = tab.icon?.toString()
        key?.let{
            getter.setResource(
                key
                , RealSizes.intSize30.toDouble()
                , -0x9ec402)
        }
        if(key == null) {
            getter.reset()
        }
        tab.counterKeys?.also {
            drawableCounter.setData(*it)
        }
        // counterKeys take precedence. Without them storageCounterId is used, and with neither the
        // counter is cleared.
        if(tab.counterKeys == null) tab.storageCounterId?.apply {
            drawableCounter.setData(this)
        } ?: drawableCounter.resetData()
    }

    /**
     * The bubble that onDraw draws only for enabled tabs whose counter is present.
     */
    private val drawableCounter: BaseDrawableCounterBubble = counters.createDrawableCounterBubble(
        this
    )

    companion object {
        // These are shared mutable statics, so a change affects every UITab on its next draw.
        @JvmField
        var tabIconSize = RealSizes.intSize26
        @JvmField
        var disabledAlpha: Float = 0.8f
    }
}
