/*
 * Computes exact measure specs that make a host view match a video aspect ratio, and reports each
 * result to an optional listener. The host calls onMeasure from its own onMeasure. A null return
 * means the incoming specs stay as they are; otherwise the returned pair of EXACTLY specs should
 * be used. Changing aspectRatio or resizeMode requests a new layout on the host, while videoWidth
 * and videoHeight are read only by the percentage crop modes. Each measure pass queues a listener
 * update through a Runnable posted to the host, so several passes before it runs produce one
 * callback carrying the latest values.
 */
package com.session.exoplayer

import android.annotation.SuppressLint
import android.view.View
import com.session.core.extensions.getMeasureSize
import com.garraria.ImageDrawer2
import com.garraria.Paints
import kotlin.math.abs

class AspectRatioWrapper(private val parent: View) {
    companion object {
        /**
         * Tolerance of one percent: if aspectRatio / viewAspectRatio - 1 lies within ±0.01,
         * onMeasure leaves the specs unchanged.
         */
        private const val MAX_ASPECT_RATIO_DEFORMATION_FRACTION = 0.01f
    }

    interface AspectRatioListener {
        fun onAspectRatioUpdated(
            targetAspectRatio: Float,
            naturalAspectRatio: Float,
            aspectRatioMismatch: Boolean
        )
    }

    /**
     * Requests layout only when the value actually changes, so assigning the same ratio again
     * causes no extra pass. A value of zero or below makes onMeasure return null.
     */
    var aspectRatio = 0f
        set(value) {
            if (field != value) {
                field = value
                parent.requestLayout()
            }
        }
    /**
     * Setting these does not request layout; callers set them before aspectRatio so the layout it
     * requests sees the new size.
     */
    var videoWidth = 1
    var videoHeight = 1

    var resizeMode = 0
        set(value) {
            if (field != value) {
                field = value
                parent.requestLayout()
            }
        }
    private val aspectRatioUpdateDispatcher: AspectRatioUpdateDispatcher = AspectRatioUpdateDispatcher()

    init {
        resizeMode = 0
    }


    private var aspectRatioListener: AspectRatioListener? = null

    @SuppressLint("DrawAllocation")
    fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int): Pair<Int, Int>? {

        if (aspectRatio <= 0) return null

        // The available size comes from the host's parent's measured size when that parent is a
        // View, and from the incoming specs otherwise.
        var width = ((parent.parent as? View)?.measuredWidth) ?: getMeasureSize(
            widthMeasureSpec
        )
        var height = ((parent.parent as? View)?.measuredHeight) ?: getMeasureSize(
            heightMeasureSpec
        )
        val viewAspectRatio = width.toFloat() / height
        // Positive when the video is wider than the available area. Example: a ratio of 16/9 ≈
        // 1.778 in a 1000×1000 area gives 0.778, so mode 0 sets height to 562 and mode 4 sets
        // width to 1777.
        val aspectDeformation = aspectRatio / viewAspectRatio - 1
        if (abs(aspectDeformation) <= MAX_ASPECT_RATIO_DEFORMATION_FRACTION) {
            aspectRatioUpdateDispatcher.scheduleUpdate(aspectRatio, viewAspectRatio, false)
            return null
        }
        // Resize modes: 0 fit, 1 fixed width, 2 fixed height, 4 crop,
        // 10/20/30 crop only when that percentage of the view would stay empty.
        when (resizeMode) {
            1 -> height = (width / aspectRatio).toInt()
            2 -> width = (height * aspectRatio).toInt()
            4 -> if (aspectDeformation > 0) {
                width = (height * aspectRatio).toInt()
            } else {
                height = (width / aspectRatio).toInt()
            }
            0 -> if (aspectDeformation > 0) {
                height = (width / aspectRatio).toInt()
            } else {
                width = (height * aspectRatio).toInt()
            }
            10, 20, 30 -> {
                Paints.Rect.set(0, 0, width, height)
                val rect = ImageDrawer2.acquire()
                rect.set(0, 0, videoWidth, videoHeight)
                // The shared Paints.Rect carries the view bounds and the acquired rect carries the
                // video size. The result's width and height become the measured size, and both
                // acquired rects are released after they are read.
                val result = ImageDrawer2.acquireRectDrawingCrop(rect, Paints.Rect, resizeMode)
                width = result.width()
                height = result.height()
                ImageDrawer2.release(rect)
                ImageDrawer2.release(result)


            }
        }
        // Reports a mismatch after the size was adjusted; a resizeMode outside the listed values
        // keeps the size unchanged but still reports true.
        aspectRatioUpdateDispatcher.scheduleUpdate(aspectRatio, viewAspectRatio, true)

        return Pair(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    }


    private inner class AspectRatioUpdateDispatcher : Runnable {
        private var isScheduled = false
        private var targetAspectRatio = 0f
        private var naturalAspectRatio = 0f
        private var aspectRatioMismatch = false

        override fun run() {
            isScheduled = false

            aspectRatioListener?.onAspectRatioUpdated(
                targetAspectRatio,
                naturalAspectRatio,
                aspectRatioMismatch
            )
        }

        fun scheduleUpdate(
            targetAspectRatio: Float,
            naturalAspectRatio: Float,
            aspectRatioMismatch: Boolean
        ) {
            this.targetAspectRatio = targetAspectRatio
            this.naturalAspectRatio = naturalAspectRatio
            this.aspectRatioMismatch = aspectRatioMismatch
            // Posts at most once until run clears isScheduled; later calls only overwrite the
            // stored values.
            if (!isScheduled) {
                isScheduled = true
                parent.post(this)
            }
        }
    }
}
