/*
 * Tracks whether the soft keyboard is open over a UIShell and lays two full-size touch-catching
 * views over the shell that dismiss it. setup must run first: it adds a KeyboardHeightProvider
 * listener when the activity supplies a provider, and in every case it adds a global-layout
 * listener that measures how much of the window is covered. Each change goes through
 * onKeyboardStateChanged, which shows or hides the plain closer, saves the height and relayouts
 * the shell. A visibility flip also fires UIShell.eventKeyboardChange. When a chat editor exists,
 * provider reports are ignored and the layout listener alone decides visibility.
 */
package com.session.core.ui.shell

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import com.session.core.Core
import com.session.core.activity.BaseActivity
import com.session.core.ui.UIPanelChatEditor
import com.session.core.ui.UIShell
import com.session.core.ui.ViewCloser
import com.session.core.utils.ViewHelper
import com.garraria.Display
import com.garraria.EventsUtils
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.keyboard.KeyboardHeightProvider
import com.garraria.setting.saveIfNotEqual
import com.garraria.shorts.LPR

@SuppressLint("ResourceType", "ClickableViewAccessibility")
class ComponentShellKeyboard(
    private val shell: UIShell
) {
    companion object {
        /**
         * Tag key on a view: a value of true keeps touches on that view from closing the keyboard.
         */
        val tagExcludeKeyboardCloser = EventsUtils.Id("tagExcludeKeyboardCloser")
    }

    private val context: Context get() = shell.context
    /**
     * Null when the context is not a BaseActivity or it returns no provider; then only the layout
     * listener detects the keyboard.
     */
    private var provider: KeyboardHeightProvider? = null
    var isKeyBoardVisible  = false
        internal set
    /**
     * Both closers are lateinit and created in setup, so closeKeyboardIfNeed,
     * performKeyboardChanged and showCustomKeyboardCloser throw
     * UninitializedPropertyAccessException before setup.
     */
    private lateinit var viewCloseKeyboard: View
    private lateinit var viewCloseKeyboardCustom: ViewCloser

    /**
     * When false, the plain closer still shows but lets every touch pass through.
     */
    private var hasKeyboardCloser = true

    /**
     * Last covered height from a layout pass; passed to setupContentLayout and stored as
     * Core.heightKeyboard.
     */
    private var lastLayoutDiffHeight = 0

    private val listener = object : KeyboardHeightProvider.KeyboardListener {
        override fun onHeightChanged(height: Int) {
            // With a chat editor present, the layout listener in setup owns visibility, so
            // provider reports are dropped.
            if (UIPanelChatEditor.hasChatEditor()) return
            // Heights at or below RealSizes.d100 count as closed.
            val currentState = height > RealSizes.d100
            // Only a visibility flip acts here, and lastLayoutDiffHeight is not updated, so the
            // relayout uses the height from the latest layout pass.
            if (currentState != isKeyBoardVisible) {
                isKeyBoardVisible = currentState
                onKeyboardStateChanged()
                EventsUtils.Event(UIShell.eventKeyboardChange, isKeyBoardVisible)
            }
        }
    }

    private fun onKeyboardStateChanged() {
        viewCloseKeyboard.visibility = if (isKeyBoardVisible) View.VISIBLE else View.GONE
        // A closed keyboard gives a diff near 0, so this check keeps it from overwriting the
        // stored height.
        if (lastLayoutDiffHeight > RealSizes.d100) {
            Core.heightKeyboard.saveIfNotEqual(lastLayoutDiffHeight)
        }

        // Runs for opening and closing alike, so after closing the content is laid out with the
        // new, small diff.
        shell.setupContentLayout(lastLayoutDiffHeight)
    }

    /**
     * Returns true if either closer was visible; both can be handled in one call.
     */
    fun closeKeyboardIfNeed(): Boolean {
        val result: Boolean = viewCloseKeyboard.visibility == View.VISIBLE
        if (result) {
            // Hidden at once, so a second call before the next layout pass returns false for this
            // closer.
            viewCloseKeyboard.visibility = View.GONE
            // hideSoftInputFromWindow needs a window token from a focused child; without one the
            // activity's soft input mode is set to always hidden instead.
            val view = shell.focusedChild
            if (view != null) {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(view.windowToken, 0)
            } else {
                (context as Activity).window.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                )
            }
        }

        if (viewCloseKeyboardCustom.visibility == View.VISIBLE) {
            // The tag holds the onClose callback set in showCustomKeyboardCloser
            try {
                (viewCloseKeyboardCustom.tag as? Function0<*>)?.invoke()
            } catch (e: Throwable) {
                e.printStackTrace()
            }

            // Reports true even when the plain closer was hidden.
            viewCloseKeyboardCustom.remove()
            return true
        }

        return result
    }

    fun onDestroy() {
        provider?.removeKeyboardListener(listener)
    }

    /**
     * Forces a relayout, then after 100 ms reapplies state, so the layout listener has had a
     * chance to update lastLayoutDiffHeight.
     */
    fun performKeyboardChanged() {
        shell.requestLayout()
        shell.postDelayed({
            onKeyboardStateChanged()
        }, 100)
    }

    /**
     * Read on each ACTION_DOWN of the plain closer, so it applies from the next touch.
     */
    fun setKeyboardCloser(hasKeyboardCloser: Boolean) {
        this.hasKeyboardCloser = hasKeyboardCloser
    }

    fun setup() {
        val baseActivity = context as? BaseActivity
        // A context that is not a BaseActivity gives null here and selects the layout-only branch
        // below.
        provider = baseActivity?.getKeyboardHeightProvider()
        if (provider != null) {
            provider?.addKeyboardListener(listener)
            // Here the provider decides visibility unless a chat editor exists; this listener
            // keeps lastLayoutDiffHeight current.
            shell.viewTreeObserver.addOnGlobalLayoutListener {
                val r = Paints.Rect
                shell.getWindowVisibleDisplayFrame(r)

                // Height of the window area covered by the keyboard
                val heightDiff: Int = shell.rootView.height - r.bottom - Display.bottomPadding
                val hasChatEditor = UIPanelChatEditor.hasChatEditor()
                if (hasChatEditor) {
                    // Example: root height 2400, visible bottom 1500, bottomPadding 100 give
                    // heightDiff 800, above d100, so open.
                    val newState = heightDiff > RealSizes.d100
                    val changeState = newState != isKeyBoardVisible
                    // Relayouts on any height or visibility change, but the event fires only on a
                    // flip, so resizing from 800 to 900 while open stays silent.
                    if (heightDiff != lastLayoutDiffHeight || changeState) {
                        lastLayoutDiffHeight = heightDiff
                        isKeyBoardVisible = newState
                        onKeyboardStateChanged()
                        if (changeState) {
                            EventsUtils.Event(UIShell.eventKeyboardChange, isKeyBoardVisible)
                        }
                    }
                } else if (heightDiff != lastLayoutDiffHeight) {
                    lastLayoutDiffHeight = heightDiff

                    onKeyboardStateChanged()
                }
            }
        } else {

            // Without a provider this listener is the only detector and applies the same rule as
            // the chat-editor path.
            shell.viewTreeObserver.addOnGlobalLayoutListener {
                val r = Paints.Rect
                shell.getWindowVisibleDisplayFrame(r)
                val heightDiff: Int = shell.rootView.height - r.bottom - Display.bottomPadding

                val newState = heightDiff > RealSizes.d100
                val changeState = newState != isKeyBoardVisible
                if (heightDiff != lastLayoutDiffHeight || changeState) {
                    lastLayoutDiffHeight = heightDiff
                    isKeyBoardVisible = newState
                    onKeyboardStateChanged()
                    if (changeState) {
                        EventsUtils.Event(UIShell.eventKeyboardChange, isKeyBoardVisible)
                    }
                }
            }
        }
        // Added after the shell's earlier children, so while visible it lies above them and gets
        // touches first.
        viewCloseKeyboard = View(context)
        shell.addView(viewCloseKeyboard, LPR.create().get())
        viewCloseKeyboard.visibility = View.GONE

        // Only ACTION_DOWN decides: returning false lets the touch reach the views below, true
        // consumes it.
        viewCloseKeyboard.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                val x = event.x.toInt()
                val y = event.y.toInt()
                if (hasKeyboardCloser) {
                    var need: View? = null
                    // Collects descendants that implement IKeyboardCloserExcludeView with
                    // isExcluded() true or carry tagExcludeKeyboardCloser set to true.
                    for (child in ViewHelper.SearchChildren(shell) {
                        val view = it as? IKeyboardCloserExcludeView
                        (view != null && view.isExcluded()) || it.getTag(tagExcludeKeyboardCloser) == true
                    }) {
                        val rect = Paints.Rect
                        child.getGlobalVisibleRect(rect)
                        if (rect.contains(x, y)) {
                            need = child
                            break
                        }
                    }

                    // The touch hit no excluded view, so the keyboard closes and the touch is
                    // consumed, keeping the tap from the view underneath.
                    if (need == null) {
                        closeKeyboardIfNeed()
                        return@setOnTouchListener true
                    }
                    return@setOnTouchListener false
                }
                return@setOnTouchListener false
            } else true
        }
        // Added after the plain closer, so it lies above it; hidden until
        // showCustomKeyboardCloser.
        viewCloseKeyboardCustom = ViewCloser(context)
        shell.addView(viewCloseKeyboardCustom, LPR.create().get())
        viewCloseKeyboardCustom.visibility = View.GONE
    }

    /**
     * Shows the custom closer and keeps onClose in its tag for closeKeyboardIfNeed to run. A tap
     * outside excluded views calls closeKeyboardIfNeed, which also hides the soft keyboard if the
     * plain closer is up. hasKeyboardCloser is not checked here, and each call replaces the
     * previous callback and touch listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun showCustomKeyboardCloser(
        onClose: () -> Unit
    ): ViewCloser {
        viewCloseKeyboardCustom.visibility = View.VISIBLE
        viewCloseKeyboardCustom.tag = onClose
        viewCloseKeyboardCustom.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                val x = event.x.toInt()
                val y = event.y.toInt()
                var need: View? = null
                for (child in ViewHelper.SearchChildren(shell) {
                    val view = it as? IKeyboardCloserExcludeView
                    (view != null && view.isExcluded()) || it.getTag(tagExcludeKeyboardCloser) == true
                }) {
                    val rect = Paints.Rect
                    child.getGlobalVisibleRect(rect)
                    if (rect.contains(x, y)) {
                        need = child
                        break
                    }
                }

                if (need == null) {
                    closeKeyboardIfNeed()
                    return@setOnTouchListener true
                }
                return@setOnTouchListener false
            } else true
        }

        return viewCloseKeyboardCustom
    }
}
