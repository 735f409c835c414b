/*
 * Implements a swipeable numeric input. Dragging a horizontal scroll over a wide blank view picks
 * a value in whole steps, and a tap lets the same value be typed into a centred EditText.
 * getStep() converts scroll position and value both ways: scrollX 0 is the top of the range and
 * count * getStep() is start. Scroll changes write the editor text, and the editor's text watcher
 * reports both callbacks and, while the editor has focus, moves the scroll back; the shared
 * selfChange flag stops a programmatic scroll from echoing. The first layout after construction or
 * setSettings places the default, and draw paints the value twice, split at the filled width.
 */
package com.session.core.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.os.Build
import android.text.InputType
import android.text.StaticLayout
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.RelativeLayout

import com.session.core.AppConst
import com.session.core.extensions.addTextWatcher
import com.session.core.extensions.getCurrentTime
import com.session.core.extensions.getDp
import com.session.core.extensions.maxLineWidth
import com.session.core.extensions.getMeasureSize
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.splitTokenizer
import com.session.core.ui.shell.IKeyboardCloserExcludeView
import com.session.core.utils.FormatHelper
import com.session.core.utils.VibratorHelper
import com.garraria.KeyboardHelper
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.shorts.LPR

import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class UISwipeEditor(context: Context) : RelativeLayout(context), IKeyboardCloserExcludeView {

    /**
     * Fires once a value settles, never while a finger is down; any change reported through
     * onValueChanged re-arms it, even for a value equal to the last one set.
     */
    var onValueSet: ((Double) -> Unit)? = null
    /**
     * Fires whenever the shown value moves by more than 0.001, including during a drag.
     */
    var onValueChanged: ((Double) -> Unit)? = null

    private val editor: EditText = EditText(context).apply {
        UIEditor.setNoCursorColor(this)
        setInputType(InputType.TYPE_CLASS_NUMBER)
        // The background property setter needs API 16, so older versions use the deprecated
        // setter.
        if (Build.VERSION.SDK_INT >= 16) background = null
        else setBackgroundDrawable(null)
        setPadding(0, 0, 0, 0)
        setSingleLine()
        gravity = Gravity.CENTER
        Paints.SetText(this, "OpenSans-Regular.ttf", 26, 0)
        // Clamps the typed value to the allowed range once editing ends
        setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                val value = text.toDouble()
                if (value != null)
                    // With start 0, count 100 and stepWeight 0.5 the upper bound is 50, so a typed
                    // 75 is shown as 50.0 at one decimal.
                    setText(getValue(max(start, min(start + count * stepWeight, value)), decimals))
                else setText(getValue(start, decimals))
            }
        }
    }

    /**
     * Turns drags into values and a short tap into keyboard entry.
     */
    private val scroll = object : HorizontalScrollView(context) {

        private var downX: Float = 0F
        private var downTime: Long = 0L
        // Limits haptic ticks to one per 100 ms.
        private var lastVibrate: Long = 0L

        init {
            isFocusableInTouchMode = true
            isHorizontalScrollBarEnabled = false
        }

        override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
            super.onScrollChanged(l, t, oldl, oldt)
            // A scroll set through setScrollX with selfChange raised is ignored; the override
            // below lowers the flag again after super has run.
            if (selfChange) return
            // A drag ends text entry: whichever EditText in the activity has focus loses it and
            // the keyboard closes.
            val focused = (context as? Activity)?.currentFocus as? EditText
            if (focused != null) {
                focused.clearFocus()
                KeyboardHelper.Close(focused)
                requestFocus()
            }
            // For ranges over 20 steps, a drag that moves more than d5 gets an extra d20 jump in
            // its direction; selfChange keeps that nested scroll from running this handler again,
            // and the value below is read from the jumped position.
            if (isTouch && count > 20) {
                val dx = l - oldl
                if (abs(dx) > RealSizes.d5) {
                    selfChange = true
                    scrollX = scrollX + RealSizes.d20 * dx / abs(dx)
                }
            }
            // scrollX / getStep() is integer division, so values snap to whole steps: with
            // getStep() 30, count 100, stepWeight 0.5 and start 0, scrollX 2410 gives 80 steps and
            // 50 - 40 = 10.0.
            val beforeText = editor.text.toString()
            // Scroll position maps to a value counted down from the end of the range
            editor.setText(getValue(count * stepWeight - scrollX / getStep() * stepWeight + start, decimals))
            // The vibration marks only a change in the shown text; the new text has already
            // reached the callbacks through the editor's watcher.
            if (getCurrentTime() - lastVibrate > 100 && beforeText != editor.text.toString()) {
                lastVibrate = getCurrentTime()
                VibratorHelper.vibrate(30L)
            }
        }

        // A press shorter than 300 ms that moves less than d5 counts as a tap; anything else is a
        // drag that settles on release.
        override fun onTouchEvent(ev: MotionEvent): Boolean {
            if (ev.action == MotionEvent.ACTION_DOWN) {
                downX = ev.x
                downTime = getCurrentTime()
                isTouch = true
            } else if (ev.action == MotionEvent.ACTION_UP) {
                isTouch = false
                if (getCurrentTime() - downTime < 300L
                    && (abs(downX - ev.x) < RealSizes.d5)
                ) {
                    editor.requestFocus()
                    // Drops the fraction before typing, since the watcher reformats focused input
                    // with no decimals.
                    editor.setText(editor.text.toString().splitTokenizer('.')[0])
                    editor.setSelection(editor.text.length)
                    KeyboardHelper.Open(editor)
                } else {
                    // Clamps first, so text outside the range snaps to the nearer end.
                    val value = max(start, min(start + count * stepWeight, editor.text.toDouble() ?: start))
                    smoothScrollTo(((count - (value - start) / stepWeight) * getStep()).toInt(), 0)
                    // isTouch was cleared above, so this call can report the value.
                    checkSetValue()
                }
                // Returning without calling super means the base class never sees the release.
                return false
            } else if (ev.action == MotionEvent.ACTION_CANCEL) {
                isTouch = false
                // A cancelled gesture reports the current value without snapping.
                checkSetValue()
            }
            return super.onTouchEvent(ev)
        }

        override fun setScrollX(value: Int) {
            super.setScrollX(value)
            selfChange = false
        }

    }

    /**
     * True between a down event and its up or cancel; onValueSet is held back while it is set.
     */
    private var isTouch = false
    /**
     * Raised just before a programmatic setScrollX so onScrollChanged skips that scroll.
     */
    private var selfChange = false

    /**
     * The range runs from start to start + count * stepWeight in count steps; the defaults give 0
     * to 50 in steps of 0.5, opening at 10.
     */
    private var start: Double = 0.0
    private var decimals: Int = 1
    private var default: Double = 10.0
    private var stepWeight: Double = 0.5
    private var count: Int = 100

    /**
     * While true, the next measure resizes the content and the next layout reapplies the default.
     */
    private var isFirstMeasure = true

    /**
     * -1.0 only marks that nothing has been reported; a first value within 0.001 of it is not
     * reported.
     */
    private var lastChangeValue = -1.0
    /**
     * Reports only moves larger than 0.001, so parsing the same text again does not fire; it also
     * resets lastSetValue so the next settled value is reported.
     */
    private fun checkChangeValue(value: Double? = null) {
        val v = value ?: editor.text.toDouble() ?: start
        if (abs(v - lastChangeValue) > 0.001) {
            lastSetValue = -1.0
            lastChangeValue = v
            onValueChanged?.invoke(v)
        }
    }

    private var lastSetValue = -1.0
    /**
     * Skipped while touching; the release and cancel paths call it again once isTouch is false.
     */
    private fun checkSetValue(value: Double? = null) {
        val v = value ?: editor.text.toDouble() ?: start
        if (!isTouch && abs(v - lastSetValue) > 0.001) {
            lastSetValue = v
            onValueSet?.invoke(v)
        }
    }

    private var isBlackCursor = true
    /**
     * Latest editor text, kept by the watcher for draw.
     */
    private var editorText = ""
    /**
     * Layouts built once per distinct text in each colour and reused on later draws.
     */
    private val mapBlackTexts: HashMap<String, StaticLayout> = HashMap()
    private val mapWhiteTexts: HashMap<String, StaticLayout> = HashMap()
    private val paintGradient = Paint().apply {
        isAntiAlias = true
    }

    private var slWhiteText: StaticLayout? = null
    private var slBlackText: StaticLayout? = null
    private var slUnitWhite: StaticLayout? = null
    private var slUnitAccent: StaticLayout? = null

    /**
     * Blank wide view that gives the scroll its range; onMeasure sets its width.
     */
    private val content = UIScrollIndicator(context)

    init {
        isFocusableInTouchMode = true
        setWillNotDraw(false)
        addView(editor, LPR.create(LPR.WRAP, LPR.WRAP).center().get())
        editor.addTextWatcher {
            val value = it.toString()
            editorText = value
            val valueDecimal = value.toDouble()
            checkChangeValue(valueDecimal ?: start)
            checkSetValue(valueDecimal ?: start)
            // Only typed input is clamped and scrolled to; the scroll handler clears focus before
            // it writes text, so its text skips this block.
            val focused = (context as? Activity)?.currentFocus as? EditText
            if (focused != null && focused == editor) {
                val value2 = max(start, min(start + count * stepWeight, valueDecimal ?: start))
                // Focused input is shown with no decimals and unparsable text becomes a single
                // space; the setText below runs this watcher again, which then finds the text
                // unchanged and stops.
                val valueFormatting = if (valueDecimal == null) " " else getValue(value2, 0)
                if (valueFormatting != value) {
                    editor.setText(valueFormatting)
                    editor.setSelection(valueFormatting.length)
                }
                // Keeps this jump from writing the text back.
                selfChange = true
                scroll.scrollX = ((count - (value2 - start) / stepWeight) * getStep()).toInt()
            }
        }
        // Added after the editor, so where they overlap the scroll view draws on top and receives
        // touches first.
        addView(scroll, LPR.create(heightConst).get())
        scroll.addView(content)
    }

    override fun isExcluded(): Boolean = true

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Content width is set only on the first measure after construction or setSettings.
        if (!isFirstMeasure) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        // Content is wide enough to scroll through every step plus one full view width
        val width = widthMeasureSpec.getMeasureSize() + (calcStep(widthMeasureSpec.getMeasureSize(), count) * count + calcStep(widthMeasureSpec.getMeasureSize(), count) - 1)
        // With width 300, step 30 and count 100 the content is 300 + 3000 + 29 = 3329 pixels; the
        // 29 pixels past count steps still divide to count in the value formula.
        content.layoutParams = FrameLayout.LayoutParams(width, heightConst)
        requestLayout()
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // The default is placed only after measuring, since getStep reads measuredWidth.
        if (isFirstMeasure) {
            isFirstMeasure = false
            setupDefault()
        }
    }

    /**
     * selfChange stops the jump from writing text, setText then reports default through the
     * watcher, and focus moves to the scroll view so the editor is left out of typing.
     */
    private fun setupDefault() {
        selfChange = true
        // With the defaults and getStep() 30, default 10 sits at (100 - 20) * 30 = 2400.
        scroll.scrollX = (((count - (default - start) / stepWeight) * getStep())).toInt()
        editor.setText(getValue(default, decimals))
        editor.setSelection(editor.text.length)
        editor.clearFocus()
        scroll.requestFocus()
        invalidate()
    }

    /**
     * Pixels per step for the current measured width; an unmeasured view still gets the 10 dp
     * floor.
     */
    fun getStep() = calcStep(measuredWidth, count)

    /**
     * count must be above zero, as calcStep divides by it.
     */
    fun setSettings(stepWeight: Double, start: Double, default: Double, count: Int, decimals: Int) {
        this.stepWeight = stepWeight
        this.default = default
        this.start = start
        this.count = count
        this.decimals = decimals
        // If the view is already measured, the defaults apply at once. Either way the first-measure
        // pass runs again to size the content for the new count.
        if (measuredWidth > 0)
            setupDefault()
        isFirstMeasure = true
        requestLayout()
    }

    /**
     * Builds the unit twice in the value's font and size: one layout for the unfilled part and one
     * for the filled part.
     */
    fun setUnit(unit: String) {
        slUnitWhite = Paints.GetSL(unit, "OpenSans-SemiBold.ttf", 26, -1)
        slUnitAccent = Paints.GetSL(unit, "OpenSans-SemiBold.ttf", 26, -7182620)
        invalidate()
    }

    /**
     * Paints the background, then the children, then the value and unit twice: once in full, then
     * once in the other colour clipped to the filled width, so the text changes colour where the
     * fill ends.
     */
    override fun draw(canvas: Canvas) {
        val fPaint = Paints.FillPaint
        fPaint.color = -1644826
        Paints.RectF.set(0F, 0F, measuredWidth.toFloat(), measuredHeight.toFloat())
        canvas.drawRoundRect(Paints.RectF, RealSizes.f5, RealSizes.f5, fPaint)
        fPaint.color = -5745456
        // Width of the filled part that corresponds to the current value
        val offset = measuredWidth * ((count * getStep()) - scroll.scrollX) / (count * getStep())
        if (offset > editor.right) {
            if (isBlackCursor) {
                isBlackCursor = false
            }
        } else if (!isBlackCursor) {
            isBlackCursor = true
        }
        // Each colour's layout comes from its cache and is built and stored on the first use of a
        // given text.
        val slWhite = slWhiteText?.takeIf { it.text == editorText }
            ?: mapWhiteTexts[editorText]
            ?: Paints.GetSL(editorText, "OpenSans-Regular.ttf", 26, -1).also { mapWhiteTexts[editorText] = it }
        val slBlack = slBlackText?.takeIf { it.text == editorText }
            ?: mapBlackTexts[editorText]
            ?: Paints.GetSL(editorText, "OpenSans-Regular.ttf", 26, -16777216).also { mapBlackTexts[editorText] = it }
        val startY = (measuredHeight - slWhite.height) / 2F
        val textWidth = slWhite.maxLineWidth
        val startX = (measuredWidth - textWidth) / 2F
        // The gradient spans only 0 to offset, so it stretches with the fill; with width 300,
        // count * step 3000 and scrollX 2400, offset is 300 * 600 / 3000 = 60.
        val gradient = LinearGradient(0F, 0F, offset.toFloat(), measuredHeight.toFloat(), AppConst.ColorBusinessGradient1, AppConst.ColorBusinessGradient2, Shader.TileMode.CLAMP)
        paintGradient.shader = gradient
        // Children draw before the custom text, so the value drawn here lies over the editor and
        // the scroll view.
        super.draw(canvas)
        canvas.save()
        canvas.translate(startX, startY)
        slBlack.draw(canvas)
        // While the editor has focus, a bar d2 wide is drawn right after the text, black in this
        // pass and white in the filled pass.
        if (editor.isFocused) {
            Paints.Rect.set(textWidth.toInt(), 0, (RealSizes.d2 + textWidth).toInt(), slBlack.height)
            fPaint.color = -16777216
            canvas.drawRect(Paints.Rect, fPaint)
        }
        slUnitAccent?.let {
            canvas.translate(textWidth + RealSizes.f5, 0f)
            it.draw(canvas)
        }
        canvas.restore()
        canvas.save()
        // Clips the second pass to the filled width, so the gradient and the second text colour
        // cover only that part.
        Paints.Rect.set(0, 0, offset, measuredHeight)
        canvas.clipRect(Paints.Rect)
        canvas.drawRoundRect(Paints.RectF, RealSizes.f5, RealSizes.f5, paintGradient)
        canvas.translate(startX, startY)
        slWhite.draw(canvas)
        if (editor.isFocused) {
            Paints.Rect.set(textWidth.toInt(), 0, (RealSizes.d2 + textWidth).toInt(), slWhite.height)
            fPaint.color = -1
            canvas.drawRect(Paints.Rect, fPaint)
        }
        slUnitWhite?.let {
            canvas.translate(textWidth + RealSizes.f5, 0F)
            it.draw(canvas)
        }
        canvas.restore()
    }

    /**
     * Delegates to FormatHelper.parse; callers fall back to start, or to a blank display, when it
     * gives null.
     */
    private fun CharSequence.toDouble(): Double? = FormatHelper.parse(this as? String ?: toString())

    /**
     * Formats with dec decimals in the default locale and turns a decimal comma into a dot, so
     * 12.34 with dec 1 gives "12.3" in either locale. If that fails it retries without a locale,
     * then falls back to toString. Null gives the empty string.
     */
    private fun getValue(value: Double?, dec: Int = 2): String {
        val format = "%1\$.${dec}f"
        return if (value != null) {
            try {
                String.format(Locale.getDefault(), format, value).replace(",", ".")
            } catch (e: Exception) {
                try {
                    String.format(format, value).replace(",", ".")
                } catch (e: Exception) {
                    "$value"
                }
            }
        } else ""
    }

    /**
     * Measures from its own layout params through getMeasureSpec instead of from the specs its
     * parent passes.
     */
    class UIScrollIndicator(context: Context) : View(context) {

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val lp = layoutParams
            val wSpec = lp.width.getMeasureSpec()
            val hSpec = lp.height.getMeasureSpec()
            super.onMeasure(wSpec, hSpec)
        }

        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            super.onLayout(changed, 0, 0, measuredWidth, measuredHeight)
        }

    }

    companion object {

        /**
         * Integer maths with a 10 dp floor: width 1500 and count 100 give 1500 / 100 * 2 / 3 = 10
         * pixels before the floor applies.
         */
        fun calcStep(width: Int, count: Int) = max(10.getDp(), (width / count * 2) / 3)

        /**
         * Height of the scroll view and of its content.
         */
        @JvmField
        val heightConst = RealSizes.d46

    }

}
