/*
 * Paints the dynamic header as a custom layout: creating it adds it to the manager's screen and,
 * when a tabs style is set, hosts a scrollable tabs bar whose overlay is queued as an
 * after-drawer. Each draw refreshes the manager's shared draw constants, paints the background
 * through the manager's callback or a solid fill, then runs drawers before after-drawers, only
 * while a nav shell is held.
 */
package com.session.scrollheader

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.widget.RelativeLayout
import com.session.core.interfaces.DynamicHeaderManagerDrawConst
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.ui.shell.nav.searchNavShell
import com.session.scrollheader.drawer.TabsHeaderManager
import com.garraria.Paints
import com.garraria.shorts.LPR

@SuppressLint("ViewConstructor")
class DynamicHeaderView(context: Context, private val manager: DynamicHeaderManager) : RelativeLayout(context) {
    init {
        // Layouts skip onDraw by default; without this neither the background nor the drawers
        // would paint.
        setWillNotDraw(false)
        manager.baseScreen.addView(this, LPR.create().get())
        manager.settings.tabsStyle?.let {
            addView(manager.setScrollableTabsBar(it.minWidth, it.height, HeaderOffset.BottomMarginOffset(), it.panelPadding).scrollView)
            manager.addAfterDrawer(TabsHeaderManager(manager, it))
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        shell = searchNavShell()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        shell = null
    }

    private var shell: UINavShell? = null

    private fun defaultDraw(canvas: Canvas, dhmdc: DynamicHeaderManagerDrawConst) {
        val rect = Paints.Rect
        rect.set(0, 0, dhmdc.width, dhmdc.bottom)
        val paint = Paints.FillPaint
        paint.color = 0xFF613BFE.toInt()
        canvas.drawRect(rect, paint)
    }

    override fun onDraw(canvas: Canvas) {
        // Must run first, since every painter below reads these constants.
        manager.fillDrawConst()
        manager.onDraw?.invoke(canvas, manager.drawConst) ?: defaultDraw(canvas, manager.drawConst)

        shell?.also { shell ->
            manager.listOfDrawers.forEach { d ->
                d.onDraw(canvas, shell, manager.drawConst)
            }
            manager.listOfAfterDrawers.forEach { d ->
                d.onDraw(canvas, shell, manager.drawConst)
            }
        }

        super.onDraw(canvas)
    }

}
