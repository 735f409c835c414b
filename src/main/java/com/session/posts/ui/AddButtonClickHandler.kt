/*
 * On a click whose last touch point lies inside the indicator's add-button rectangle, smoothly
 * scrolls to the final page (page 0 without an adapter), then runs the callback.
 */
package com.session.posts.ui

import com.session.core.extensions.ViewClickObject

internal class AddButtonClickHandler(
    private val indicator: PagerIndicatorView,
    private val callback: () -> Unit
) : Function1<ViewClickObject, Unit> {
    override fun invoke(v: ViewClickObject) {
        if (indicator.rectAddButton.contains(indicator.lastX, indicator.lastY)) {
            indicator.viewPager.setCurrentItem(indicator.viewPager.adapter?.count?.minus(1) ?: 0, true)
            callback()
        }
    }
}
