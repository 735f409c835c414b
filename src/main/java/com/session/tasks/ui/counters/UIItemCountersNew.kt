/*
 * Shows a strip of counter cards that scrolls sideways by itself, over a gradient and a background
 * image. A Choreographer frame callback, posted while the view is attached, adds fractional pixel
 * steps and scrolls by the whole pixels. It pauses while a finger is down or while the launch flag
 * is off; onStart clears that flag and sets it again a second later. setData loads items into an
 * endless adapter and jumps near the middle of the int range. When items were already shown, it
 * keeps the visible item and its offset.
 */
package com.session.tasks.ui.counters

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.Choreographer
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.session.core.drawable.DrawableSessiaGradient
import com.session.core.extensions.setBackgroundSafe
import com.session.core.ui.ResourceImageLayout
import com.session.tasks.data.DataItemCountersNew
import com.garraria.AbstractActivity
import com.garraria.EventsUtils
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.updater.ListVisualizer
import kotlin.math.floor

@SuppressLint( "ClickableViewAccessibility" )
class UIItemCountersNew( context: Context ) : EventsUtils.BindedRelativeLayout( context ), AbstractActivity.ActivityHandler, ListVisualizer.DataBinder<DataItemCountersNew>, ListVisualizer.ItemView<DataItemCountersNew> {

    override fun handle( code: Int, o: Any? ) {

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        isAttached = true
        // Auto-scroll is enabled straight away on attach; only onStart adds the one-second pause.
        isLaunched = true
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
            // Frame callbacks need API 16; below it callback is null and no auto-scroll runs.
            Choreographer.getInstance().postFrameCallback( callback )

        AbstractActivity.AddHandler( this )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        isAttached = false

        AbstractActivity.RemoveHandler( this )
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
            // Stops the per-frame loop; the callback also stops re-posting itself once isAttached
            // is false.
            Choreographer.getInstance().removeFrameCallback( callback )
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun onDestroy() {
    }

    override fun isBlockBack(): Boolean {
        return false
    }

    private val imageBack: ResourceImageLayout
    private val recyclerView: RecyclerView
    /**
     * Kept as a field so setData can read the first visible position and scroll with an offset.
     */
    private val linearLayoutManager = LinearLayoutManager( context ).apply {
        orientation = LinearLayoutManager.HORIZONTAL
    }

    private val adapterScroller: ItemCountersAdapter = ItemCountersAdapter()

    /**
     * isAttached gates the frame loop, isLaunched and isTouched gate scrolling, and stepCurrent
     * and stepSum carry speed and leftover pixel fraction between frames.
     */
    private var isAttached = false
    private var stepCurrent = 0.1f
    private var stepMin = 0.1f
    private var stepMax = RealSizes.f1
    private var stepSum = 0f
    private var isLaunched = false
    private var isTouched = false

    init {
        setBackgroundSafe( this, DrawableSessiaGradient() )

        imageBack = ResourceImageLayout( context ).apply {
            setResource( "counters_back_webp", true )
        }
        addView( imageBack, LPR.create().get() )

        recyclerView = object: RecyclerView( context ) {
            init {
                setHorizontalFadingEdgeEnabled( true )
                setFadingEdgeLength( RealSizes.d10 )
                layoutManager = linearLayoutManager
                adapter = adapterScroller
            }

            override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
                val action = ev.action
                // Sees every touch before normal handling: DOWN pauses auto-scroll, UP or CANCEL
                // resumes it. The event still goes on, so manual dragging works.
                if ( action == MotionEvent.ACTION_DOWN )
                    isTouched = true
                if ( action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL )
                    isTouched = false

                return super.dispatchTouchEvent(ev)
            }
        }

        addView( recyclerView, LPR.create().marginTop( RealSizes.d5 ).marginBottom( RealSizes.d5 ).get() )
    }

    // Auto-scrolls the list each frame, speeding up until stepMax; resets while touched or not launched
    private val callback: Choreographer.FrameCallback? by lazy { if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) Choreographer.FrameCallback { frameTimeNanos: Long ->

        if ( !isAttached )
            // No re-post here, so the loop ends once the view is detached.
            return@FrameCallback

        if ( isLaunched && recyclerView.childCount > 0 && !isTouched ) {

            // Fractions accumulate: starting at 0.1 and rising 0.01 per frame, stepSum reads 0.1,
            // 0.21, 0.33 … 0.91. On the eighth frame it reaches 1.08, which scrolls 1 px and
            // leaves 0.08.
            stepSum += stepCurrent
            val wholePixels = floor( stepSum ).toInt()
            if ( wholePixels > 0 ) {

                recyclerView.scrollBy( wholePixels, 0 )
                stepSum -= wholePixels

            }

            if ( stepCurrent < stepMax )
                // Speed rises by 0.01 px per frame until it reaches stepMax.
                stepCurrent += 0.01f

        } else {
            // After a touch or pause the scroll restarts from the slowest step with no carried
            // fraction.
            stepCurrent = stepMin
            stepSum = 0f
        }

        Choreographer.getInstance().postFrameCallback( callback )
        Unit

    } else null }

    override fun onStart() {
        isLaunched = false
        // Holds auto-scroll off for 1000 ms after the activity starts.
        postDelayed(  {
            isLaunched = true
        }, 1000 )
    }

    override fun onStop() {
        isLaunched = false
    }

    override fun changeData(data: DataItemCountersNew ) {
        setData( 0, data )
    }

    override fun setData(index: Int, data: DataItemCountersNew ) {

        val items = data.items

        // Null or empty item lists are ignored, leaving the current contents in place.
        if ( items != null && items.size > 0 ) {

            var xIncrease = RealSizes.d3

            if ( adapterScroller.list.size > 0 ) {
                // Records which item and pixel offset are showing, using the old list's size, so
                // the strip does not jump when new data arrives.
                val firstIndex = linearLayoutManager.findFirstVisibleItemPosition() % adapterScroller.list.size
                xIncrease = if ( recyclerView.childCount > 0 )
                    recyclerView.getChildAt( 0 ).left
                else
                    0

                adapterScroller.setData( data )

                // Jumps near the middle of the Int.MAX_VALUE range so both directions have room.
                // It is rounded down to a multiple of the size. With 4 items: 1073741823 / 4 * 4 =
                // 1073741820, which is item 0, plus firstIndex.
                val startPosition = 1073741823 / items.size * items.size + firstIndex

                linearLayoutManager.scrollToPositionWithOffset( startPosition, xIncrease )

            } else {
                // First load: start exactly on item 0, shifted d3 from the left edge.
                adapterScroller.setData( data )

                val startPosition = 1073741823 / items.size * items.size

                linearLayoutManager.scrollToPositionWithOffset( startPosition, xIncrease )

            }

        }

    }

    override fun actualizeData(data: DataItemCountersNew) {

    }

    override fun onMeasure( widthMeasureSpec: Int, heightMeasureSpec: Int ) {

        // Height follows width as (width / 2 − d3) / 1.3 + d10. Ignoring d3 and d10, a 1000 px
        // width gives 500 / 1.3 ≈ 384 px.
        val cellWidth = View.MeasureSpec.getSize( widthMeasureSpec ) / 2 - RealSizes.d3
        val cellHeight = calcHeight( cellWidth )

        // The width spec passes through unchanged, while the height is forced to EXACTLY that
        // value.
        super.onMeasure( widthMeasureSpec, View.MeasureSpec.makeMeasureSpec( cellHeight, View.MeasureSpec.EXACTLY ) )

    }

    companion object {
        private val factorH = 1.3f

        fun calcHeight( measuredWidth: Int ) = ( measuredWidth / factorH ).toInt() + RealSizes.d10

    }

}
