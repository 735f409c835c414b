/*
 * Provides the horizontally scrolling tab strip of a DynamicHeaderManager. An empty content view,
 * sized to the sum of the tab widths plus padding, sits inside a HorizontalScrollView, and taps
 * are mapped back to tab indices by walking the same widths. Widths come from each page payload's
 * calculateTabWidth, and calculatePanelWidth sets the cached and possibly stretched widths before
 * the next measure. fillDrawConst writes the scroll offset and the visible tab range into the
 * manager's drawConst, onLayoutBar moves the strip vertically, and scrollTo centres a tab, waiting
 * until the content has been measured.
 */
package com.session.scrollheader

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.OverScroller
import com.session.core.extensions.displayWidth
import com.session.core.extensions.getMeasureSpec
import com.session.core.interfaces.DynamicHeaderManagerTabsStyle
import com.session.core.sendEvent
import com.session.core.ui.UIShell
import com.session.core.ui.swipe.setupIgnoreSwipeable
import com.session.core.utils.InvokeHelper
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class DynamicHeaderManagerScrollBar(
    private val manager: DynamicHeaderManager,
    private val style: DynamicHeaderManagerTabsStyle,
    val tabWidth: Int,
    val tabsHeight: Int,
    private val scrollType: HeaderOffset,
    val padding: Int,
) {

    private val context: Context get() = manager.baseScreen.context
    /**
     * Set by onLayoutBar and copied into drawConst by fillDrawConst.
     */
    private var tabsOffsetY: Int = 0

    /**
     * While false, both the content view and the scroll view return false from dispatchTouchEvent
     * and handle no touches.
     */
    private var isActiveScroll = true

    /**
     * Falls back to style.minWidth when pages is null or currentPage is out of range, for example
     * -1.
     */
    private val currentTabWidth
        get() = manager.pages?.getOrNull(manager.currentPage)?.payload()?.calculateTabWidth(style) ?: style.minWidth

    /**
     * Is 0 when pages is null; it excludes padding, which onMeasure adds on both sides.
     */
    private val tabsWidth
        get() = manager.pages?.sumOf { it.payload().calculateTabWidth(style) } ?: 0

    /**
     * Clamps the target to [0, maxX] and animates it over 500 ms with the reflected scroller;
     * without that scroller it uses the platform smoothScrollBy instead. Example: viewport 300,
     * content 1000, scrollX 600 and offset +200 give maxX 700, a clamped target of 700 and a delta
     * of 100. offsetY is ignored on the custom path.
     */
    private fun customSmoothScrollBy(offsetX: Int, offsetY: Int) {
        if (myScroller == null) {
            scrollView.smoothScrollBy(offsetX, offsetY)
            return
        }
        if (scrollView.childCount == 0) {
            return
        }
        val width = scrollView.measuredWidth - scrollView.paddingRight - scrollView.paddingLeft
        val right = scrollView.getChildAt(0).width
        val maxX = max(0, right - width)
        val scrollX = scrollView.scrollX
        val targetX = max(0, min(offsetX + scrollX, maxX)) - scrollX
        // startScroll only sets the scroller up; the posted invalidation makes the scroll view
        // step through the animation on the following frames.
        myScroller?.startScroll(scrollX, scrollView.scrollY, targetX, 0, 500)
        scrollView.postInvalidateOnAnimation()
    }

    private fun customSmoothScrollTo(destX: Int, destY: Int) {
        customSmoothScrollBy(destX - scrollView.scrollX, destY - scrollView.scrollY)
    }

    /**
     * Sums the widths of the tabs before untilPos and returns from inside the loop when the index
     * reaches it. With widths 80, 120 and 100 and untilPos 2, the result is 200; a position past
     * the end gives the total width.
     */
    private fun getTabsWidthUntil(untilPos: Int): Int {
        if (untilPos <= 0) {
            return 0
        }
        var width = 0
        manager.pages?.forEachIndexed { index, _page ->
            if (index == untilPos) {
                return width
            }
            width += _page.payload().calculateTabWidth(style)
        }
        return width
    }

    /**
     * Places the tab's left edge so that the leftover viewport width is split evenly on both
     * sides. Example: padding 16, preceding tabs 200, view width 360 and current tab width 100
     * give left 216 and scrollTo 216 - 130 = 86.
     */
    private fun scrollToInternal(position: Int, animated: Boolean) {
        val left = padding + getTabsWidthUntil(position)
        val scrollTo = left - (scrollView.measuredWidth - currentTabWidth) / 2
        if (animated) customSmoothScrollTo(scrollTo, 0) else scrollView.scrollX = scrollTo
    }

    /**
     * Invalidates each payload and adds its width to panelPadding counted on both sides. If the
     * total is narrower than the display, every payload's cacheWidth is scaled so the tabs fill
     * the display minus that padding. Example: display 1080, panelPadding 20 and tabs summing to
     * 800 give a total of 840 and a scale of 1040 / 800 = 1.3. The final requestLayout lets
     * onMeasure pick up the new widths.
     */
    fun calculatePanelWidth() {
        manager.pages?.let { pages ->
            val panelPadding = style.panelPadding * 2
            var totalWidth = panelPadding
            pages.forEach { _page ->
                _page.payload().apply {
                    invalidate()
                    totalWidth += calculateTabWidth(style)
                }
            }
            if (totalWidth < displayWidth) {
                val scale = (displayWidth - panelPadding).toFloat() / (totalWidth - panelPadding)
                pages.forEach { _page ->
                    _page.payload().apply {
                        hasScaling = true
                        // A null cacheWidth stays null; a scaled value is truncated by toInt.
                        cacheWidth = cacheWidth?.times(scale)?.toInt()
                    }
                }
            }
        }
        viewContent.requestLayout()
    }

    /**
     * Walks the tabs from the scroll-adjusted left edge. Tabs that end left of 0 advance
     * tabsVisibleFrom and tabsOffsetVisibleFrom, the walk stops at the first tab that starts at or
     * beyond the header's width, and the other tabs increment tabsVisibleUntil, which therefore
     * ends as an exclusive end index. Example: offset -200 and widths of 100 mean tab 0 ends at
     * -100 and is skipped, while tab 1 ends at 0 and counts, giving from 1 and until 2 so far.
     */
    fun fillDrawConst() {
        val drawConst = manager.drawConst
        drawConst.tabsOffsetY = tabsOffsetY
        drawConst.tabsOffsetX = padding - scrollView.scrollX
        manager.pages?.let { pages ->
            var currentOffsetX = drawConst.tabsOffsetX
            drawConst.tabsOffsetVisibleFrom = currentOffsetX
            drawConst.tabsVisibleFrom = 0
            drawConst.tabsVisibleUntil = 0
            for (_page in pages) {
                val nextOffsetX = currentOffsetX + _page.payload().calculateTabWidth(style)
                if (nextOffsetX < 0) {
                    drawConst.apply {
                        tabsOffsetVisibleFrom = nextOffsetX
                        tabsVisibleFrom++
                        tabsVisibleUntil = tabsVisibleFrom
                    }
                } else if (currentOffsetX >= manager.header.measuredWidth) {
                    break
                } else {
                    drawConst.tabsVisibleUntil++
                }
                currentOffsetX = nextOffsetX
            }
        }
        drawConst.tabWidth = tabWidth
        drawConst.tabsHeight = tabsHeight
    }

    /**
     * Gives the scroll view a content width of all tabs plus padding on both sides, and re-centres
     * the current tab when its bounds change.
     */
    private val viewContent = object : View(context) {

        private var lastX: Float = 0f

        init {
            setupIgnoreSwipeable(this)
        }

        override fun dispatchTouchEvent(event: MotionEvent): Boolean {
            return if (isActiveScroll) super.dispatchTouchEvent(event) else false
        }

        override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
            super.onLayout(changed, l, t, r, b)
            val position = manager.currentPage
            // Re-centres only when the bounds actually change and a page is selected, so an
            // ordinary relayout keeps the user's scroll position.
            if (changed && position != -1) {
                scrollToInternal(position, false)
            }
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(
                getMeasureSpec(tabsWidth + (padding * 2)),
                getMeasureSpec(tabsHeight)
            )
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            lastX = event.x
            return super.onTouchEvent(event)
        }
    }

    val scrollView = object : HorizontalScrollView(context) {
        private var scrollTouchX = 0f
        private var scrollTouchY = 0f

        init {
            isHorizontalScrollBarEnabled = false
        }

        override fun dispatchTouchEvent(event: MotionEvent): Boolean {
            return if (isActiveScroll) super.dispatchTouchEvent(event) else false
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_DOWN) {
                scrollTouchX = event.x
                scrollTouchY = event.y
            } else if (event.action == MotionEvent.ACTION_UP) {
                // A gesture counts as a tap only when it moves less than RealSizes.f8 on both axes
                // between down and up.
                if (
                    abs(event.x - scrollTouchX) < RealSizes.f8 &&
                    abs(event.y - scrollTouchY) < RealSizes.f8
                ) {
                    var xOffset = padding
                    // Turns the down x into content coordinates by adding the current scroll.
                    val touchPos = scrollTouchX + scrollX
                    manager.pages?.forEachIndexed { index, _page ->
                        val tabWidth = _page.payload().calculateTabWidth(style)
                        // The bounds are strict, so a tap exactly on a border between tabs matches
                        // neither tab and falls through to the default handling.
                        if (xOffset < touchPos && xOffset + tabWidth > touchPos) {
                            performClick()
                            // Tapping the tab that is already selected sends the top-bar click
                            // event instead of changing the page.
                            if (index == manager.currentPage) {
                                sendEvent(UIShell.eventClickTopBar)
                            } else {
                                manager.setPage(index, true)
                            }
                            // Consumes the up event, so the scroll view's own handling is skipped.
                            return true
                        }
                        xOffset += tabWidth
                    }
                }
            }
            return super.onTouchEvent(event)
        }
    }.apply {
        val lp = LPR.create(tabsHeight)
        addView(viewContent)
        layoutParams = lp.get()
    }

    // The scroll view's internal scroller, read by reflection to control the smooth scroll duration
    private val myScroller by lazy {
        // Is null when the field is missing or is not an OverScroller, which sends
        // customSmoothScrollBy to the platform path.
        InvokeHelper.createField(HorizontalScrollView::class.java, "mScroller")?.let {
            val scroller = it.get(scrollView)
            if (scroller is OverScroller) scroller else null
        }
    }

    /**
     * Derives the strip's offset from gap. Example: gap 200, bottomMargin 8 and tabsHeight 48 give
     * 144. When the strip is already off zero and percent lies strictly between 0 and 1, the strip
     * is not moved, so the translation updates only at percent 0 or 1, or when starting from zero.
     */
    fun onLayoutBar(percent: Float, gap: Int) {
        tabsOffsetY = when (val type = this.scrollType) {
            is HeaderOffset.BottomMarginOffset -> gap - type.bottomMargin - tabsHeight
        }
        if (
            scrollView.translationY.toInt() != 0 &&
            percent != 0f && percent != 1f
        ) {
            return
        }
        if (scrollView.translationY.toInt() != tabsOffsetY) {
            if (scrollView.translationY.toInt() == 0) {
                // When the strip leaves the zero position, a content relayout is posted to run
                // after the current changes.
                scrollView.post { viewContent.requestLayout() }
            }
            scrollView.translationY = tabsOffsetY.toFloat()
        }
    }

    /**
     * px is used as a tab position, and -1 is ignored. Before the content has a measured width,
     * the scroll is posted so that the widths are known when it runs.
     */
    fun scrollTo(px: Int, animated: Boolean) {
        if (px != -1) {
            if (viewContent.measuredWidth == 0) {
                scrollView.post {
                    scrollToInternal(px, animated)
                }
            } else {
                scrollToInternal(px, animated)
            }
        }
    }

}
