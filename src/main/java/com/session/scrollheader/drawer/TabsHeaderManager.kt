/*
 * Draws the header's tab strip. For each index in the visible range it lays tabs left to right by
 * their payload tab width and draws an underline for the current page, an optional icon, a
 * one-line title and an optional counter. Icon getters and title layouts are built on first use
 * and cached on the page payload in cacheObj1 and cacheObj0, so later frames reuse them. Counters
 * are clamped against the right edge. After the loop, one counter from a page past the visible
 * range may be pinned there.
 */
package com.session.scrollheader.drawer

import android.graphics.Canvas
import android.text.Layout
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.setWH
import com.session.core.extensions.wrap
import com.session.core.interfaces.DrawerDynamicHeaderManager
import com.session.core.interfaces.DynamicHeaderManagerDrawConst
import com.session.core.interfaces.DynamicHeaderManagerTabsStyle
import com.session.core.interfaces.IDynamicHeaderManager
import com.session.core.ui.shell.nav.UINavShell
import com.session.scrollheader.payload
import com.garraria.CharsStyler
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import kotlin.math.max

class TabsHeaderManager(manager: IDynamicHeaderManager, private val style: DynamicHeaderManagerTabsStyle): DrawerDynamicHeaderManager(manager) {

    override fun onDraw(canvas: Canvas, shell: UINavShell, const: DynamicHeaderManagerDrawConst) {
        val pages = const.pages ?: return

        // With fewer than two pages no strip is drawn at all.
        if(pages.size < 2) return

        var x = const.tabsOffsetVisibleFrom
        // y rises by up to intSize5 as kAccScroll grows. For example, kAccScroll 0.5 lifts it by
        // half of intSize5 before truncation.
        var y = (const.tabsOffsetY - RealSizes.intSize5 * const.kAccScroll).toInt()
        val counterEnd = RealSizes.intSize6

        // counterStart holds the right end of the last counter drawn, so a clamped counter is
        // placed after it.
        var counterStart = 0

        for(i in (const.tabsVisibleFrom until const.tabsVisibleUntil)) {
            val page = pages[i]
            val payload = page.payload()
            val offset = payload.calculateTabWidth(style)

            // Content is centred in its tab. With tab width 100 and content width 60, xMove starts
            // 20 past x.
            var xMove = x + (offset - payload.calculateContentWidth(style)) / 2

            val selected = i == const.currentPage

            if(selected) {
                val ext = RealSizes.intSize2
                val paint = Paints.FillPaint
                paint.color = style.selectionColor
                val rect = Paints.Rect
                // The underline drops one ninth of the tab at each side. Width 90 spans x+10 to
                // x+80 and is intSize2 tall, resting on const.bottom.
                rect.set(x + offset / 9, const.bottom - ext, x + offset -  offset / 9, const.bottom)
                canvas.drawRect(rect, paint)
            }

            var bitmapGetter = payload.cacheObj1 as? BitmapPaintGetter
            // A getter is made only for pages that have an icon. Pages without one skip the icon
            // and its margin.
            if(bitmapGetter == null && page.icon != null) {
                bitmapGetter = BitmapPaintGetter(const.header).also {
                    payload.cacheObj1 = it
                    it.setResource(page.icon!!, style.iconSize, page.iconColor)
                }
            }

            bitmapGetter?.let {getter ->
                getter.bitmap?.let {
                    val rect = Paints.Rect
                    rect.setWH(xMove, y + (const.tabsHeight - style.iconSize) / 2, style.iconSize, style.iconSize)
                    ImageDrawer2.DrawImage(canvas, it, rect, false)
                }
                // Icon width and margin are reserved whenever a getter exists, even if its bitmap
                // is still null.
                xMove += style.iconSize + style.iconAfterMargin
            }


            var slTitle = payload.cacheObj0 as? StaticLayoutWrapper
            if(slTitle == null){
                val text = page.prefixText?.let {
                    CharsStyler.create(it, style.prefixColor).append(" ${page.name}").get()
                } ?: page.name

                slTitle = ImageDrawer2.trimChars(text, Layout.Alignment.ALIGN_NORMAL, 1, style.namePaint, offset).wrap().also {
                    payload.cacheObj0 = it
                }
            }


            slTitle?.let {

                if(selected) {
                    // The cached layout's paint is switched to the selection colour and then
                    // restored, so unselected frames keep the normal colour.
                    val color = it.staticLayout.paint.color
                    it.staticLayout.paint.color = style.selectionColor
                    it.draw(canvas, xMove, y, const.tabsHeight)
                    it.staticLayout.paint.color = color
                } else {
                    it.draw(canvas, xMove, y, const.tabsHeight)
                }
            }

            val counter = payload.drawableCounter


            if(counter.hasCounter) {
                var cntOffset = xMove + slTitle!!.width + style.counterBeforeMargin
                // A counter past width - intSize6 is pulled back to that edge. It is never placed
                // before counterStart + intSize6, which keeps a gap after the previous counter.
                if (cntOffset > const.width - counterEnd) {
                    cntOffset = max(const.width - counterEnd, counterStart + counterEnd)
                }
                counterStart = cntOffset + counter.intrinsicWidth
                counter.draw(canvas, cntOffset, y + (const.tabsHeight - counter.intrinsicHeight) / 2)
            }

            x += offset

        }

        // If room remains, the first page beyond the visible range that has a counter gets it
        // drawn at the right edge. At most one such counter is drawn.
        if(counterStart + counterEnd < const.width) {
            if(const.tabsVisibleUntil < pages.size) {
                for(i in (const.tabsVisibleUntil until pages.size)) {
                    val counter = pages[i].payload().drawableCounter
                    if(counter.hasCounter) {
                        counter.draw(canvas, max(const.width - counterEnd, counterStart + counterEnd), y + (const.tabsHeight - counter.intrinsicHeight) / 2)
                        break
                    }
                }
            }
        }
    }
}
