/*
 * Shows a vertically paged, snapping list with one page per gift entry of each kick in kicksData,
 * and opens at the entry that matches kickData and initialKickIndex. A scroll listener finds the
 * page under the list's vertical middle. When that page changes, it updates the kickData/kickIndex
 * pair and notifies the nav shell. getInAppUrl reads the same pair, so the reported URL follows
 * the visible page. The remaining overrides fix the shell's chrome: a hidden top bar, a black
 * bottom bar, an empty title and no support button.
 */
package com.session.gifts.ui.swipe

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import com.session.core.Core
import com.session.core.interfaces.IMapsHelper
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.BottomLayout
import com.session.core.ui.shell.nav.TopLayout
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.searchNavShell
import com.garraria.RealSizes
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.int
import java.util.ArrayList

@SuppressLint("ViewConstructor")
class UIScreenKickSwipe(
    context: Context,
    private val parentMap: IMapsHelper.IScreenMapsMarketsNear,
    private var kickData: DataResultDynamic,
    private val kicksData: ArrayList<DataResultDynamic>,
    private val initialKickIndex: Int = 0,
) : BaseScreen(context) {
    companion object {
        /**
         * Row height shared with UIViewKickSwipeStore, which uses it both to measure itself and to
         * place its distance button.
         */
        internal val heightStoreConst = RealSizes.d110
    }

    /**
     * Returns the data of the child whose top-bottom span strictly contains the list's middle; if
     * several do, the last one wins. Returns null when there is no layout manager, no attached
     * children, or the matching child is not a UIItemKicksSwipe.
     */
    private fun findCenterData(): DataItemKicksSwipe? {
        val lm = listView.recycleView.layoutManager ?: return null
        val childCount = lm.childCount
        if (childCount == 0) return null
        val middleY = listView.measuredHeight / 2
        var centerView: View? = null
        for (i in 0 until childCount) {
            val child = lm.getChildAt(i)
            if (child != null && child.top < middleY && child.bottom > middleY) {
                centerView = child
            }
        }
        return (centerView as? UIItemKicksSwipe)?.data
    }

    /**
     * Declared before init, so it is already built when init attaches the snap helper and adapter.
     */
    private val listView: UISessionRequestRecycle = getUIRecycle().apply {
        isEnabled = false
    }
    private var kickIndex = initialKickIndex

    init {
        // Snapping makes a single page settle across the middle, which is what findCenterData
        // looks for.
        PagerSnapHelper().attachToRecyclerView(listView.recycleView)
        val list = mutableListOf<DataItemKicksSwipe>()
        for (kick in kicksData) {
            // Each kick adds as many items as getLength counts under store/gifts; a kick whose
            // count is 0 adds none.
            val length: Int = kick.getLength(0, "store", "gifts")
            list += List(length) { index ->
                DataItemKicksSwipe(kick, index, parentMap)
            }
        }
        listView.setAdapter(list)
        // Matches both the kick and the gift position; a miss gives -1, which is clamped to the
        // first item.
        val index = list.indexOfFirst { it.data == kickData && initialKickIndex == it.index }.coerceAtLeast(0)
        listView.scrollToPositionWithOffset(index, 0, false)
        listView.recycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val newData = findCenterData() ?: return
                // Both fields are compared so that moving between gifts of the same kick also
                // counts as a change; repeated scroll callbacks over the same page do nothing.
                if (kickData != newData.data || kickIndex != newData.index) {
                    kickData = newData.data
                    kickIndex = newData.index
                    searchNavShell()?.apply {
                        onNavigateToView()
                        sendTracking()
                        // The redraw runs only when developer mode is on.
                        if (Core.Developer.get()) invalidate()
                    }
                }
            }
        })
    }

    override fun getInAppUrl(): String
        {
            // Reads the id of the current gift, e.g. id 42 gives "/kick/42/swipe"; a missing id
            // leaves the segment empty.
            val id = kickData.int("store", "gifts", kickIndex, "id")
            return "/kick/${id ?: ""}/swipe"
        }

    override fun getScreenTopLayout(): TopLayout
        = TopLayout.Top

    override fun getScreenBottomLayout(): BottomLayout
        = BottomLayout.Bottom

    override fun hasSupportButton() = false

    override fun getTitle(): CharSequence
        = ""

    override fun getBottomBarColor(): Int
        = Color.BLACK

    override fun getTopBarVisibility(): Int
        = View.INVISIBLE
}
