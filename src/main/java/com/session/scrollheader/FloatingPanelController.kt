/*
 * Slides a floating panel out of view or back as the screen's list scrolls. A scroll listener sums
 * scroll distance into a counter; checkFloating turns that counter, the enabled flag and the
 * header height reported through onHeaderScroll into a target translation, animating only when the
 * shown state flips. A header registered by onInitHeader changes what counts as the list's top.
 * Nothing moves until the panel is attached and measured.
 */
package com.session.scrollheader

import android.animation.ObjectAnimator
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.session.core.extensions.invisible
import com.session.core.extensions.visible
import com.session.core.interfaces.DataDynamicHeaderPage
import com.session.core.interfaces.IDynamicHeaderManager
import com.session.core.interfaces.IManagerFloating
import com.session.core.interfaces.IScreenDynamicHeader
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIRecycle
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import kotlin.math.max
import kotlin.math.min

class FloatingPanelController(
    private val screen: BaseScreen,
    private val panel: View,
    private val lpr: LPR
) : IManagerFloating,
    IScreenDynamicHeader {

    companion object {
        val tagFloating = -1017703884
    }

    private val listView: UISessionRequestRecycle = screen.getUIRecycle()
    private var isTopStyle = !lpr.isBottom
    private var layoutParams: RelativeLayout.LayoutParams = lpr.get()
    /**
     * Margin on the edge the panel is anchored to, added into the hidden position.
     */
    private val offset = if (isTopStyle) {
        layoutParams.topMargin
    } else {
        layoutParams.bottomMargin
    }

    /**
     * Direction-reset scroll sum: a change of direction drops what was gathered the other way, so
     * after 30px up then 10px down it reads 10.
     */
    private var counterScrollY: Int = 0
    /**
     * A top panel shows after a little upward scroll and hides after more downward scroll; a
     * bottom panel uses the reverse thresholds.
     */
    private var counterScrollMinY: Int = -(if (isTopStyle) RealSizes.d20 else RealSizes.d80)
    private var counterScrollMaxY: Int = if (isTopStyle) RealSizes.d80 else RealSizes.d20

    private var lastDynamicHeaderHeight = 0
    private var lastFloatingState = true
    private var lastAnimationY = 0f
    private var lastAnimation: ObjectAnimator? = null

    override var isEnabled: Boolean = true
        set(v: Boolean) {
            if (field != v) {
                field = v
                checkFloating()
            }
        }

    init {
        // add panel to screen
        screen.setTag(tagFloating, this)
        screen.addView(panel, layoutParams)

        panel.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {
                isAttached = true
                checkFloating()
            }

            override fun onViewDetachedFromWindow(view: View) {
                isAttached = false
            }

        })

        listView.recycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                if (dynamicHeaderManager != null) {
                    // With a header, the first two rows count as the top and pin the counter to
                    // the show threshold.
                    counterScrollY = if (listView.firstVisibleIndex <= 1) {
                        counterScrollMinY
                    } else if (dy > 0) {
                        max(counterScrollY, 0) + dy
                    } else {
                        min(counterScrollY, 0) + dy
                    }
                } else {
                    // simple case
                    counterScrollY = if (listView.firstVisibleIndex == 0 && listView.topOffsetForFirstVisible > -RealSizes.d50) {
                        counterScrollMinY
                    } else if (dy > 0) {
                        max(counterScrollY, 0) + dy
                    } else {
                        min(counterScrollY, 0) + dy
                    }
                }

                checkFloating()
            }
        })

    }

    // Read once the panel is added: on a screen already in the window it attaches before the
    // listener exists, so no attach callback comes for it.
    private var isAttached = panel.isAttachedToWindow

    private fun checkFloating() {
        if (!isAttached) {
            return
        }

        val panelHeight = panel.measuredHeight
        // An unmeasured panel is hidden; one posted retry shows it and reruns the check if it has
        // a height by then.
        if (panelHeight == 0) {
            panel.invisible()
            Handler(Looper.getMainLooper()).post {
                if (panel.measuredHeight != 0) {
                    panel.visible()
                    checkFloating()
                }
            }
            return
        }

        panel.visible()

        // Between the two thresholds the previous state holds, so small scroll wobbles do not flip
        // the panel; disabling forces the hidden position.
        val doSticky = isEnabled && (if (counterScrollY <= counterScrollMinY) {
            true
        } else if (counterScrollY < counterScrollMaxY) {
            lastFloatingState
        } else {
            false
        })

        // Example, top style with header 100, panel 40, offset 8: hidden target 68, shown target
        // 100; a bottom panel goes to 48 when hidden and 0 when shown.
        val dy = if (!doSticky) (if (isTopStyle) (lastDynamicHeaderHeight - panelHeight + offset) else (panelHeight + offset)).toFloat()
        else (if (isTopStyle) (lastDynamicHeaderHeight).toFloat() else (0f))

        if (lastAnimationY != dy) {
            // Ending a running animation snaps it to its end value before the new target applies.
            lastAnimation?.end()
            lastAnimation = null

            // Only a show/hide flip animates; a header height change alone moves the panel at once
            // so it tracks the header.
            if (lastFloatingState != doSticky) {
                lastAnimation = ObjectAnimator.ofFloat(panel, View.TRANSLATION_Y, dy).apply {
                    duration = 250L
                    start()
                }
            } else {
                panel.translationY = dy
            }

            lastAnimationY = dy
        }

        lastFloatingState = doSticky
    }

    override fun onHeaderScroll(lastDynamicHeaderHeight: Int) {
        this.lastDynamicHeaderHeight = lastDynamicHeaderHeight
        checkFloating()
    }

    private var dynamicHeaderManager: IDynamicHeaderManager? = null

    override fun onInitHeader(manager: IDynamicHeaderManager, page: DataDynamicHeaderPage) {
        this.dynamicHeaderManager = manager
    }
}
