package com.session.core.ui.swipe

import android.view.View

/**
 * SwipeController animations move the returned view; null falls back to the implementing view
 * itself.
 */
interface ISwipeAnimationRedirect {
    /**
     * This view will be used for animation
     * @return View
     */
    fun redirectAnimationTo(): View?
}
