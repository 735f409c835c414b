/*
 * Caches a header page's measured content width and tab width, plus four spare cache slots, until
 * the page's drawn fields change. calculateTabWidth builds on calculateContentWidth, and each
 * stores its result until invalidate clears it. invalidate hashes url, name, prefix text, counter
 * and icon. On the first call, on a changed hash, or when hasScaling is set, it clears every
 * cache.
 */
package com.session.scrollheader

import com.session.core.interfaces.BaseDrawableCounterBubble
import com.session.core.interfaces.DataDynamicHeaderPage
import com.session.core.interfaces.DynamicHeaderManagerTabsStyle
import com.session.core.interfaces.counters
import com.garraria.ArgumentHasher
import com.garraria.Paints
import com.garraria.setting.SettingHelper
import kotlin.math.max

class TabMeasureCache(private val parent: DataDynamicHeaderPage) {
    private var cacheContentWidth: Int? = null
    internal var cacheWidth: Int? = null

    var cacheObj0: Any? = null
    var cacheObj1: Any? = null
    private var cacheObj2: Any? = null
    private var cacheObj3: Any? = null

    private val storageCounter = parent.newCounterStorageId?.let {
        SettingHelper.Storage.Create<Int>(it)
    }

    val drawableCounter: BaseDrawableCounterBubble = counters.createDrawableCounterBubble()

    private var lastDrawHash: Int? = null

    /**
     * This has a side effect: a stored counter value overwrites parent.newCounter, so both the
     * hash and the later width measurement see it.
     */
    private fun hashForDrawing(): Int {
        val counter = storageCounter?.get()
        parent.newCounter = counter ?: parent.newCounter

        return ArgumentHasher.Get(
            parent.url, parent.name, parent.prefixText, parent.newCounter,
            parent.icon
        )
    }

    internal var hasScaling = false

    fun calculateContentWidth(style: DynamicHeaderManagerTabsStyle): Int {
        return cacheContentWidth ?: run {
            parent.prefixText?.let {
                val text = "$it ${parent.name}"
                // With a prefix, the measured text is "prefix name". The bounds land in the shared
                // Paints.Rect, which is read a few lines below.
                style.namePaint.getTextBounds(text, 0, text.length, Paints.Rect)
            } ?: style.namePaint.getTextBounds(
                parent.name, 0, parent.name.length, Paints.Rect
            )
            val iconWidth = parent.icon?.let { style.iconSize + style.iconAfterMargin } ?: 0
            val textWidth = Paints.Rect.width()
            // The counter width counts only when the bubble reports hasCounter after receiving the
            // page's counter.
            drawableCounter.setFixedData(parent.newCounter)
            (iconWidth + textWidth + if (drawableCounter.hasCounter) drawableCounter.intrinsicWidth + style.counterBeforeMargin else 0)
                .also {
                    cacheContentWidth = it
                }
        }
    }

    /**
     * Example: content 100, tabPadding 12 and minWidth 150 give max(124, 150) = 150.
     */
    fun calculateTabWidth(style: DynamicHeaderManagerTabsStyle) =
        cacheWidth ?: (max(calculateContentWidth(style) + style.tabPadding * 2, style.minWidth))
            .also {
                cacheWidth = it
            }

    fun invalidate() {
        val dhash = hashForDrawing()
        // Resetting hasScaling here means a scaling pass forces exactly one full re-measure.
        if (lastDrawHash == null || lastDrawHash != dhash || hasScaling) {
            lastDrawHash = dhash
            hasScaling = false
            cacheContentWidth = null
            cacheWidth = null
            cacheObj0 = null
            cacheObj1 = null
            cacheObj2 = null
            cacheObj3 = null
        }
    }
}
