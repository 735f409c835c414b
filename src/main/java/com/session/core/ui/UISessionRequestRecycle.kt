/*
 * Extends the request list with a restyled refresh indicator, tap detection, scroll broadcasting
 * and event-driven reloads. The init block resizes and re-skins the second child when it is an
 * ImageView, and registers it with the shared progress helper. onInterceptTouchEvent compares each
 * up event with the last down event to report taps, and it never changes whether the touch is
 * intercepted. Scroll events go to handlers held in the companion object, which all instances
 * share. Events passed to handle can trigger a reload, then go on to this instance's sub-binders.
 */
package com.session.core.ui

import android.content.Context
import android.graphics.drawable.ShapeDrawable
import android.os.Build
import android.view.MotionEvent
import android.widget.ImageView
import com.session.core.extensions.elevationSafe
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.extensions.setFieldValue
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.IGeetestHelper
import com.session.core.interfaces.ProgressType
import com.session.core.interfaces.getSessiaProgress
import com.garraria.EventsUtils
import com.garraria.RealSizes
import com.garraria.recycle.UIRequestRecycle
import java.util.ArrayList
import kotlin.math.abs

class UISessionRequestRecycle(context: Context) : UIRequestRecycle(context) {

    var onInterceptTouchClick: ((Float, Float) -> Unit)? = null
    var scrollListToTopAfterChangeSrc: (() -> Unit)? = null

    private var startX = 0f
    private var startY = 0f
    private val CLICK_ACTION_THRESHOLD = RealSizes.d10
    /**
     * Both moves must be within the threshold. If the threshold were 10, a move of (4, 12) would
     * not count as a click.
     */
    private fun isAClick(startX: Float, endX: Float, startY: Float, endY: Float): Boolean {
        val differenceX = abs(startX - endX)
        val differenceY = abs(startY - endY)
        return !(differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD)
    }

    /**
     * When set, a counters-changed event whose list contains this value triggers a delayed reload.
     */
    var associatedWithCounter: String? = null
    private val listOfSubBinders: ArrayList<EventsUtils.EventHandler> = ArrayList()

    fun addSubBinder(binder: EventsUtils.EventHandler) {
        listOfSubBinders.add(binder)
    }

    init {
        // Restyles the second child only if it is an ImageView. Otherwise the child is left
        // unchanged.
        getChildAt(1).also {
            if (it is ImageView) {
                setSize(0)
                this.setFieldValue("mCircleDiameter", RealSizes.d65)

                getSessiaProgress().registerProgressView(it, 10)
                (it.background as? ShapeDrawable?)?.paint?.alpha = 210
                it.setClipToOutlineSafe(true)
                it.elevationSafe(RealSizes.f3)
                it.setImageDrawable(getSessiaProgress().createSessiaProgressDrawable(context, ProgressType.selected))
            }
        }

        setLoadMoreColors(0x0, 0xFF613BFE.toInt())
        setProgressViewOffset(0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            forceHasOverlappingRendering(false)
        }
    }

    /**
     * The result of super is always returned, so tap detection never changes interception. Only
     * down and up actions are handled.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.x
                startY = ev.y
            }
            MotionEvent.ACTION_UP -> {
                val endX: Float = ev.x
                val endY: Float = ev.y
                if (isAClick(startX, endX, startY, endY)) {
                    onInterceptTouchClick?.invoke(endX, endY)
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * Every bound handler of every instance receives the event with null data. An exception stops
     * the loop for the remaining handlers but does not break scrolling.
     */
    override fun onScroll() {
        super.onScroll()
        try {
            binders.forEach {
                it.handle(onScrollEvent, null)
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onSetLoadMoreData(data: UIRequestRecycle.DataItemLoadMore) {
        super.onSetLoadMoreData(data)
        // Each view the load-more item sets is registered with the shared progress helper.
        data.setViewSetter {
            getSessiaProgress().registerProgressView(it, 5)
        }
    }

    /**
     * The event is handled here first, then sent to every sub-binder. For example, if
     * associatedWithCounter is "a" and data is ["a", "b"], requestUpdateDelayed runs.
     */
    override fun handle(id: Int, data: Any?) {
        super.handle(id, data)
        when (id) {
            IGeetestHelper.eventCaptchaResult -> {
                requestUpdate()
            }
            ICountersHelper.eventCountersChanged -> {
                if (associatedWithCounter != null) {
                    if ((data as? ArrayList<*>)?.contains(associatedWithCounter) == true) {
                        requestUpdateDelayed()
                    }
                }
            }
        }

        listOfSubBinders.forEach {
            it.handle(id, data)
        }
    }

    override fun scrollListAfterChangeSrc() {
        if (isNeedToScrollAfterChangeSrc) {
            if (isTopToBottomList()) {
                // Top-to-bottom lists use the custom callback if there is one, otherwise they
                // scroll to the top.
                scrollListToTopAfterChangeSrc?.invoke() ?: scrollToTop(false)
            } else {
                scrollToBottom(false)
            }
        }
    }

    companion object {
        val onScrollEvent = EventsUtils.Id("UISessionRequestRecycleOnScrollEvent")
        /**
         * Shared by all instances. Bind does not check for duplicates, so a handler bound twice is
         * called twice per scroll, and Unbind removes only one copy.
         */
        internal var binders: ArrayList<EventsUtils.EventHandler> = ArrayList()
        fun Bind(binder: EventsUtils.EventHandler) {
            binders.add(binder)
        }
        fun Unbind(binder: EventsUtils.EventHandler) {
            binders.remove(binder)
        }
    }
}
