/*
 * Adds a round floating button to a posts screen that toggles the stored isTiles flag and hides or
 * shows itself as the list scrolls. The constructor places the view, gives it a FloatingButtonData
 * whose action calls performClickFloating, and attaches a scroll listener. The listener updates
 * counterScrollY, and checkFloating turns that value into a show, hide or no-change decision. It
 * animates only when the decision differs from lastFloatingState.
 */
package com.session.posts.ui.floating

import androidx.recyclerview.widget.RecyclerView
import com.session.core.data.DataPost
import com.session.core.extensions.storage
import com.session.core.interfaces.DataItemPostSmall
import com.session.posts.ui.BaseUIScreenPosts
import com.garraria.AnimationUtils
import com.garraria.RealSizes
import com.garraria.shorts.LPR

class ManagerPostsFloating(private val screen: BaseUIScreenPosts, defultTile: Boolean = false, setting: String = "") {

    /**
     * Backed by the storage delegate under a key ending in setting, so managers built with
     * different setting strings keep separate flags; defultTile is passed as the default.
     */
    internal var isTiles by storage<Boolean>(defultTile, "class" + "isTiles" + setting)

    private val provider = FloatingButtonData(if (isTiles) "profile_lenta1_svg" else "profile_lenta2_svg").apply {
        action = {
            performClickFloating()
        }
    }
    private val floatingButton = UIViewPostsFloating(screen.context)

    init {
        screen.addView(floatingButton, LPR.create(RealSizes.d56, RealSizes.d56).bottom().right().margins(0, 0, RealSizes.d16, RealSizes.d20).get())
        floatingButton.setData(provider)
        screen.listView.recycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, distanceX: Int, distanceY: Int) {
                super.onScrolled(recyclerView, distanceX, distanceY)
                // Near the top the counter is pinned to its minimum; otherwise it accumulates scroll in the current direction
                counterScrollY = if (screen.listView.firstVisibleIndex == 0 && screen.listView.topOffsetForFirstVisible > -RealSizes.d50) counterScrollMinY
                else (if (distanceY > 0) Math.max(counterScrollY, 0) else Math.min(counterScrollY, 0)) + distanceY
                checkFloating()
            }
        })
    }

    /**
     * These are declared after init, but the listener reads them only while scrolling, after
     * construction has finished.
     */
    private var lastFloatingState = true
    private var counterScrollMinY = -RealSizes.d80
    private var counterScrollMaxY = RealSizes.d10
    private var counterScrollY = 0
    private fun checkFloating() {
        // At or below counterScrollMinY the button shows, at or above counterScrollMaxY it hides,
        // and in between state is null so nothing changes. For example, after a downward scroll
        // leaves the counter positive, an upward scroll resets it to zero, and the scroll must add
        // up to d80 before the button reappears. It always hides when the adapter has no DataPost
        // or DataItemPostSmall.
        val state = if (screen.listView.adapter.none { it is DataPost || it is DataItemPostSmall }) false
        else if (counterScrollY <= counterScrollMinY) true
        else if (counterScrollY >= counterScrollMaxY) false else null
        if (state == false) {
            if (lastFloatingState != state) {
                lastFloatingState = state
                // true is passed when hiding and false when showing.
                AnimationUtils.to_up_and_hide(floatingButton, 250, -RealSizes.d30, true)
            }
        } else if (state == true) {
            if (lastFloatingState != state) {
                lastFloatingState = state
                AnimationUtils.to_up_and_hide(floatingButton, 250, -RealSizes.d30, false)
            }
        }
    }

    private fun performClickFloating() {
        // Reached through provider.action on click; reloading the adapter rebuilds the list after
        // the flag flips.
        isTiles = !isTiles
        provider.icon = if (isTiles) "profile_lenta1_svg" else "profile_lenta2_svg"
        floatingButton.setData(provider)
        floatingButton.invalidate()
        screen.listView.scrollToTop(false)
        screen.listView.reloadAdapter()
    }

}
