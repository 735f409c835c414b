/*
 * Draws the page title centred in the header as a bitmap whose alpha grows with accumulated
 * scroll. The text is the fixed title, else the current page view's title, else the current page's
 * name. The layout is cached in slTitle and rebuilt only after it is cleared, either by a page
 * change without a fixed title or by setTitle, which also invalidates the header.
 */
package com.session.scrollheader.drawer

import android.graphics.Canvas
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.wrap
import com.session.core.interfaces.DrawerTitleDynamicHeaderManager
import com.session.core.interfaces.DynamicHeaderManagerDrawConst
import com.session.core.interfaces.IDynamicHeaderManager
import com.session.core.ui.UIShell
import com.session.core.ui.shell.nav.UINavShell
import com.garraria.Display
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import kotlin.math.max
import kotlin.math.min

class TitleHeaderManager(manager: IDynamicHeaderManager, private var fixedTitle: String?, private var isDraw: ((DynamicHeaderManagerDrawConst) -> Boolean)?): DrawerTitleDynamicHeaderManager(manager) {

    private var slTitle: StaticLayoutWrapper? = null
    private var bitmapTitle = BitmapPaintGetter(manager.header)
    private var lastCurrentPage = -1

    override fun onDraw(canvas: Canvas, shell: UINavShell, const: DynamicHeaderManagerDrawConst) {
        // A page change clears the cached layout only when no fixed title is set.
        if(lastCurrentPage != const.currentPage) {
            lastCurrentPage = const.currentPage
            if(fixedTitle == null) {
                slTitle = null
            }
        }

        // Alpha is 300 * kAccScroll - 45. So kAccScroll 0.15 gives 0 and nothing is drawn, 0.5
        // gives 105, and 1 gives 255.
        alphaText = (300f * const.kAccScroll - 45f).toInt()

        // A null isDraw callback counts as permission to draw.
        if(isDraw?.invoke(const) != false) {
            if(alphaText > 0) {
                if(!shell.componentSearch.isVisible()) {
                    if(slTitle == null) {
                        val title = fixedTitle ?: manager.currentPageView?.title ?: const.pages?.getOrNull(const.currentPage)?.name ?: ""

                        slTitle = Paints.GetSL(title, "OpenSans-Bold.ttf", 18, -0x01).wrap().also {
                            bitmapTitle.setStaticLayout(it.staticLayout)
                        }
                    }
                    bitmapTitle.bitmap?.let { bitmap ->
                        val offLeft = shell.getLeftIconsOffset()
                        val offRight = shell.getRightIconsOffset()
                        // The bitmap size is divided by lastSlscale to get the on-screen size
                        // before placement.
                        val sw = (bitmap.width / bitmapTitle.lastSlscale).toInt()
                        val sh = (bitmap.height / bitmapTitle.lastSlscale).toInt()
                        // The title is centred but kept at least intSize16 right of the left
                        // icons. realw then cuts its width so it ends before the right icons.
                        val lx = max((const.width - sw) / 2, offLeft + RealSizes.intSize16)
                        val y = (Display.topPadding + (UIShell.panelHeight - sh) / 2 - RealSizes.floatSize30 * (1f - const.kScroll)).toInt()
                        val realw = min(sw, const.width - offRight - lx)
                        val rect = Paints.Rect
                        rect.set(lx, y, realw + lx, sh + y)
                        ImageDrawer2.DrawImageXY(canvas, bitmap, rect, true, alphaText)
                    }
                }
            }
        }


    }

    private var alphaText = 0


    override fun setTitle(fixedTitle: String?) {
        if(this.fixedTitle != fixedTitle) {
            this.fixedTitle = fixedTitle
            slTitle = null
            manager.header.invalidate()
        }
    }

}
