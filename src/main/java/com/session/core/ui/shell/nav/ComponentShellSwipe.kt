/*
 * Routes the shell's touch events through a SwipeController and resolves each swipe with the
 * handler found for where the gesture started.
 */
package com.session.core.ui.shell.nav

import android.view.MotionEvent
import com.session.core.ui.swipe.EnumSwipeDirection
import com.session.core.ui.swipe.SwipeController
import com.session.core.ui.swipe.searchBestSwipeResolutionFunc

//----------------------------------------------------------------------------
internal class ComponentShellSwipe(private val shell: UINavShell) {
    private var startXSwipe = 0
    private var startYSwipe = 0
    private val swipeController: SwipeController
    init {
        // Horizontal deltas below 0 ask for a Right handler, others Left; vertical deltas above 0
        // ask for Up, others Down. With no handler the swipe counts as unhandled. The start
        // callback records the touch point both resolvers use and always accepts.
        swipeController = SwipeController(
            shell,
            {
                shell.searchBestSwipeResolutionFunc(startXSwipe, startYSwipe, if (it < 0) EnumSwipeDirection.Right else EnumSwipeDirection.Left)?.invoke(it) ?: false
            },
            {
                shell.searchBestSwipeResolutionFunc(startXSwipe, startYSwipe, if (it > 0) EnumSwipeDirection.Up else EnumSwipeDirection.Down)?.invoke(it) ?: false
            },
            { x, y ->
                startXSwipe = x.toInt()
                startYSwipe = y.toInt()
                true
            }
        )
    }

    fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return swipeController.dispatchTouchEvent(ev)
    }

    fun onInterceptTouchEvent(ev: MotionEvent): Boolean? {
        return swipeController.onInterceptTouchEvent(ev)
    }

    fun onTouchEvent(event: MotionEvent): Boolean? {
        return swipeController.onTouchEvent(event)
    }
}
//----------------------------------------------------------------------------
