/*
 * Describes a paged, collapsible header that hosts BaseScreen pages. Callers register drawers and
 * click areas, set pages, and move the header between a min and a max state. Page changes are
 * reported through onPageChanged, and draw passes go through onDraw. Click listeners come in full
 * and short variants. Each variant takes a Rect or a RectF, with or without a condition lambda.
 */
package com.session.core.interfaces

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenHelpOverlay

interface IDynamicHeaderManager {
    fun addDrawer(drawer: DrawerDynamicHeaderManager)
    fun addAfterDrawer(drawer: DrawerDynamicHeaderManager)
    fun addClickOnFullListener(rect: RectF, condition: () -> Boolean, listener: (DataClickEvent) -> Unit)
    fun addClickOnFullListener(rect: RectF, listener: (DataClickEvent) -> Unit)
    fun addClickOnFullListener(rect: Rect, condition: () -> Boolean, listener: (DataClickEvent) -> Unit)
    fun addClickOnFullListener(rect: Rect, listener: (DataClickEvent) -> Unit)
    fun addClickOnShortListener(rect: RectF, condition: () -> Boolean, listener: (DataClickEvent) -> Unit)
    fun addClickOnShortListener(rect: RectF, listener: (DataClickEvent) -> Unit)
    fun addClickOnShortListener(rect: Rect, condition: () -> Boolean, listener: (DataClickEvent) -> Unit)
    fun addClickOnShortListener(rect: Rect, listener: (DataClickEvent) -> Unit)

    var onPageChanged: ((Int) -> Unit)?
    var onDraw: ((anchor: Canvas, constants: DynamicHeaderManagerDrawConst) -> Unit)?
    var pages: List<DataDynamicHeaderPage>?
    var defaultPage: Int
    val currentPage: Int
    val currentPageView: BaseScreen?
    val header: View
    val isMinState: Boolean

    fun preloadScreens()
    fun setPages(start: Int, last: Int, pages: List<DataDynamicHeaderPage>)
    /**
     * The Int overload returns the selected screen, which may be null, while the tag overload
     * returns nothing.
     */
    fun setPage(pageId: Int, animate: Boolean): BaseScreen?
    fun setPage(tag: String, animate: Boolean)
    fun scrollToMinState(animate: Boolean)
    fun scrollToMaxState(animate: Boolean)

    fun calcBottom(): Int

    var onHelpOverlayCreate: ((pageId: Int, data: IScreenHelpOverlay.DataHelpOverlay) -> IScreenHelpOverlay.DataHelpOverlay)?
    val cachedScreens: List<MutableMap.MutableEntry<String, BaseScreen>>
    val isFixedHeight: Boolean
}
