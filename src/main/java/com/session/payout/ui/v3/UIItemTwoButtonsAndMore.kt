/*
 * Draws a fixed-height row of up to three outlined pill buttons for a list of actions and sends
 * taps to them. setData turns the actions into text layouts paired with shared RectF sizes and
 * computes the gap between buttons. onDraw and onTouchEvent both walk the row the same way,
 * starting at one gap and stepping by width plus gap, so drawing and hit-testing agree. setData
 * reads measuredWidth, so sizes are only non-zero once the view has been measured.
 */
package com.session.payout.ui.v3

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.colorWithAlpha
import com.session.core.extensions.drawCenterXY
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.getStr
import com.session.core.extensions.showSelector
import com.session.core.extensions.wrap
import com.garraria.Paints
import com.garraria.RealSizes

@SuppressLint("ViewConstructor")
class UIItemTwoButtonsAndMore(context: Context) : View(context) {

    val btHeight = RealSizes.floatSize40
    /**
     * Half the height, so each button's ends are full semicircles.
     */
    private val btRadius = btHeight / 2
    private var btWidth = 0f
    private var btSpace = 0f
    private var btSpacePrevious = 0f
    /**
     * Reset to 0 by setData and raised by 0.04 per draw, so about 25 extra frames are requested
     * after each data change.
     */
    private var kAlpha = 0f

    private val btTextColor = Color.WHITE

    private val rect1 = RectF()
    private val rect2 = RectF()
    private val rect3 = RectF()
    /**
     * Every RectF starts at x 0, and horizontal position comes only from canvas translation in
     * onDraw and the running offset in onTouchEvent. Entry i of dataButtons is paired with
     * rects[i], and the same instances are reused on each setData.
     */
    private val rects = arrayOf(rect1, rect2, rect3)

    /**
     * Set only by a non-empty setData; touch handling reaches it only through dataButtons, which
     * stays empty until then.
     */
    private lateinit var data: List<DataAction>

    private var isAnimated = true
    
    /**
     * Filled from dataButtons only when animation is on and setData is called with commit;
     * otherwise it is cleared.
     */
    private var dataButtonsPrevious = arrayListOf<Pair<StaticLayoutWrapper, RectF>>()
    private val dataButtons = arrayListOf<Pair<StaticLayoutWrapper, RectF>>()

    override fun onDraw(canvas: Canvas) {

        if (dataButtons.isEmpty()){
            return
        }

        val strokePaint = Paints.StrokePaint
        strokePaint.color = colorWithAlpha(Color.WHITE, 180)
        strokePaint.strokeWidth = RealSizes.floatSize1

        // Draw current
        if (dataButtons.isNotEmpty()){

            canvas.save()
            // Leading gap; each later translate adds the drawn width plus one gap, e.g. 24.3 for
            // the first button, then 24.3 + 320 + 24.3 for the second.
            canvas.translate(btSpace, 0f)
            dataButtons.forEachIndexed { index, button ->

                canvas.drawRoundRect(button.second, btRadius, btRadius, strokePaint)
                // Text is centered in its rect and limited to the rect width minus intSize8; only
                // the third ("...") button passes -intSize6 instead of 0 as the fourth argument.
                drawCenterXY(
                    button.first, canvas, button.second.centerX().toInt(), button.second.height().toInt(),
                    if (index == 2){ -RealSizes.intSize6 } else 0, button.second.width().toInt() - RealSizes.intSize8
                )

                canvas.translate(button.second.width() + btSpace, 0f)
            }
            canvas.restore()
        }

        // Keeps requesting redraws until kAlpha reaches 1.
        if (kAlpha < 1f){

            invalidate()
            kAlpha += 0.04f
        }

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width follows the parent's spec; height is always forced to btHeight.
        super.onMeasure(widthMeasureSpec,
            getMeasureSpec(btHeight.toInt())
        )
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {

        when(event.actionMasked){

            // Returning true claims the gesture so ACTION_UP arrives here; the press time opens
            // the tap window.
            MotionEvent.ACTION_DOWN -> {

                tDown = System.currentTimeMillis()
                return true
            }

            MotionEvent.ACTION_UP -> {

                // Only a release within tDeltaConst (500 ms) of the press counts as a tap; longer
                // presses return false and trigger nothing.
                if (tDown + tDeltaConst > System.currentTimeMillis()){

                    var j = btSpace
                    // Walks the buttons with the same offsets onDraw uses; only event.x is
                    // checked, since the height is fixed.
                    dataButtons.forEachIndexed { index, button ->

                        if (j <= event.x && event.x <= j + button.second.width()){

                            performClick()
                            // The first two buttons map directly to data[0] and data[1].
                            if (index < 2){
                                data.getOrNull(index)?.action?.invoke()
                            }
                            else {
                                // the "more" button offers every action after the first two
                                val setDataWithoutPinned = arrayListOf<com.session.payout.ui.v3.DataAction>()
                                data.forEachIndexed { actionIndex, action ->

                                    if (actionIndex > 1){

                                        setDataWithoutPinned.add(action)
                                    }
                                }
                                if (setDataWithoutPinned.isNotEmpty()) {
                                    val moreParams = setDataWithoutPinned.map { it.title }
                                    // The selector's callback gets the chosen position in this
                                    // filtered list, so it indexes setDataWithoutPinned, not data.
                                    moreParams.showSelector(context,
                                        getStr("chat_message_menu"), block = {

                                            setDataWithoutPinned.getOrNull(it)?.action?.invoke()
                                        }
                                    )
                                }
                            }
                        }

                        j += this.btSpace + button.second.width()
                    }
                    return true
                }
                return false
            }
        }

        // Move, cancel and other actions fall through to the default View handling.
        return super.onTouchEvent(event)
    }

    fun setAnimated(isAnimated: Boolean) {
        this.isAnimated = isAnimated
    }

    fun setData(data: List<DataAction>, commit: Boolean) {

        // An empty list is ignored, keeping the current buttons and data.
        if (data.isEmpty()){

            return
        }

        this.data = data

        if (dataButtons.isNotEmpty()){

            dataButtonsPrevious.clear()
            if (isAnimated && commit) {
                dataButtonsPrevious.addAll(dataButtons)
                btSpacePrevious = btSpace
            }
            dataButtons.clear()
        }

        val size = data.size
        // At most three buttons: two titles, plus a "..." button when there are three or more
        // actions.
        val size2 = size.coerceAtMost(3)

        if (size2 > 0){

            var i = 0
            // Runs size2 times, passing 14 with the uppercase title for positions 0 and 1, and 25
            // with "..." for position 2.
            while (true){

                dataButtons.add(wrap(if (i < 2){

                    Paints.GetSL(data[i].title.uppercase(), "OpenSans-Regular.ttf", 14, btTextColor)
                }
                else {

                    Paints.GetSL("...", "OpenSans-Regular.ttf", 25, btTextColor)
                }) to rects[i])

                i++
                if (i >= size2){
                    break
                }
            }
        }

        // Base width from the measured width, e.g. 1040 / 2.6 = 400.
        btWidth = measuredWidth / 2.6f
        if (size > 2){

            // the first two buttons share their width by title length
            val btWidth1 = data[0].title.length.toFloat()
            // The second weight leans 60% toward the second title's length. Titles of 4 and 8
            // chars give 4 + 0.6*4 = 6.4, truncated to 6. rect1 then gets 2*400*4/10 = 320 and
            // rect2 gets 2*400*6/10 = 480, so the pair still sums to 2*btWidth.
            val btWidth2 = (btWidth1 + 0.6f * (data[1].title.length - btWidth1)).toInt()
            rect1.set(0f, RealSizes.floatSize0_5, 2 * btWidth * btWidth1 / (btWidth1 + btWidth2), btHeight - RealSizes.floatSize0_5)
            rect2.set(0f, RealSizes.floatSize0_5, 2 * btWidth * btWidth2 / (btWidth1 + btWidth2), btHeight - RealSizes.floatSize0_5)
        }
        else {

            rect1.set(0f, RealSizes.floatSize0_5, btWidth, btHeight - RealSizes.floatSize0_5)
            rect2.set(0f, RealSizes.floatSize0_5, btWidth, btHeight - RealSizes.floatSize0_5)
        }
        // The "..." button is narrower: 400 / 2.8 ≈ 142.9.
        rect3.set(0f, RealSizes.floatSize0_5, btWidth / 2.8f, btHeight - RealSizes.floatSize0_5)

        // Leftover width is split into size2 + 1 equal gaps, outer edges included. This gives
        // (1040 - (800 + 142.9)) / 4 ≈ 24.3 for three or more actions, (1040 - 800) / 3 = 80 for
        // two, and (1040 - 400) / 2 = 320 for one.
        btSpace = ((measuredWidth - (size.coerceAtMost(2) * btWidth + if (size > 2){ rect3.width() } else 0f)) / (size2 + 1))

        // Restarts the redraw sequence that onDraw drives.
        kAlpha = 0f
        invalidate()
    }

    private var tDown = 0L
    /**
     * Longest press, in milliseconds, that still counts as a tap.
     */
    private var tDeltaConst = 500
}
