package com.garraria.keyboard

import android.app.Activity
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow

/**
 * Measures the soft keyboard with an invisible, zero-width popup that is resized by the keyboard:
 * the height of the screen below the popup's visible frame is the keyboard height. Shown while the
 * activity is resumed; listeners hear every change of height, and KeyboardMetrics keeps the last one.
 */
class KeyboardHeightProvider(private val activity: Activity) : PopupWindow(activity) {

    interface KeyboardListener {
        fun onHeightChanged(height: Int)
    }

    private val listeners = ArrayList<KeyboardListener>()
    private val popupView = View(activity)
    private val rect = Rect()
    private val screenSize = Point()
    private var lastHeight = -1
    private var isResumed = false

    init {
        contentView = popupView
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        width = 0
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(0))
        popupView.viewTreeObserver.addOnGlobalLayoutListener { onLayoutChanged() }
    }

    fun addKeyboardListener(listener: KeyboardListener) {
        if (!listeners.contains(listener))
            listeners.add(listener)
    }

    fun removeKeyboardListener(listener: KeyboardListener) {
        listeners.remove(listener)
    }

    /**
     * The popup needs the activity's window token, which exists only once the decor view is
     * attached, so it is shown from a post.
     */
    fun onResume() {
        isResumed = true
        val parent = activity.window.decorView
        parent.post {
            if (isResumed && !isShowing && parent.windowToken != null && !activity.isFinishing) {
                try {
                    showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun onPause() {
        isResumed = false
        dismiss()
    }

    private fun onLayoutChanged() {
        @Suppress("DEPRECATION")
        activity.windowManager.defaultDisplay.getSize(screenSize)
        popupView.getWindowVisibleDisplayFrame(rect)
        val keyboardHeight = (screenSize.y - rect.bottom).coerceAtLeast(0)
        if (keyboardHeight == lastHeight)
            return
        lastHeight = keyboardHeight
        KeyboardMetrics.setKeyboardHeight(keyboardHeight)
        KeyboardMetrics.setKeyboardState(if (keyboardHeight > 0) 1 else 0)
        ArrayList(listeners).forEach { it.onHeightChanged(keyboardHeight) }
    }
}
