/*
 * Renders a horizontal segmented selector: one weighted TextView per title inside an inner
 * LinearLayout, with the checked fills, dividers and a rounded outline painted underneath in
 * onDraw. setData, also reached through update, rebuilds the children from a DataItemSegment and
 * picks the color set from its accent flag. It also installs click handlers that change
 * data.checked in place, recolor the titles, report through data.event.onSelect and invalidate so
 * onDraw repaints the fills. onDraw reads the same data and the children's positions, so setData
 * must run before the first draw.
 */
package com.session.core.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.os.Build
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.data.DataItemSegment
import com.garraria.AppInfo
import com.garraria.DrawableUtils
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.ListVisualizer

class UIItemSegment(context: Context) : RelativeLayout(context), ListVisualizer.DataBinder<DataItemSegment> {

    /**
     * Gradient paint for the accent highlight. It is created on the first accent draw and then
     * reused, so its gradient keeps the width measured at that moment.
     */
    private var paintSelection: Paint? = null
    /**
     * colorBack is used for the fill, the outline and the dividers; the two font colors are for
     * unchecked and checked titles. The defaults match the non-accent set in setupAccentColors.
     */
    private var colorBack = Color.WHITE
    private var colorFontInActive = 0x66FFFFFF
    private var colorFontAccent = 0xFF9266E4.toInt()

    lateinit var data: DataItemSegment
    private val linearLayout = LinearLayout(context)

    init {
        // ViewGroups skip onDraw by default; without this the fills, dividers and outline would
        // never be painted.
        setWillNotDraw(false)

        linearLayout.orientation = LinearLayout.HORIZONTAL
        // The margins set here become the offset that onDraw reads back through linearLayout.left
        // and linearLayout.top.
        addView(linearLayout, LPR.createMW().margins(RealSizes.d16, RealSizes.d10, RealSizes.d16).get())
    }

    /**
     * Swaps between two color sets. In accent mode the fill becomes 0xFF9266E4, unchecked text
     * takes that same value and checked text turns white; otherwise the fill is white and checked
     * text takes 0xFF9266E4.
     */
    private fun setupAccentColors(isAccent: Boolean) {
        if (isAccent) {
            colorBack = 0xFF9266E4.toInt()
            colorFontInActive = 0xFF9266E4.toInt()
            colorFontAccent = Color.WHITE
        } else {
            colorBack = Color.WHITE
            colorFontInActive = 0x66FFFFFF
            colorFontAccent = 0xFF9266E4.toInt()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Children report left relative to linearLayout, so these offsets convert their positions
        // into this view's coordinates.
        val startX = linearLayout.left
        val startY = linearLayout.top

        if (data.sizes.isNotEmpty()) {
            for (i in data.sizes.indices) {
                // Child i is paired with sizes[i], which assumes one title per entry in sizes.
                val v = linearLayout.getChildAt(i)

                // activity frame
                if (data.checked[i]) {
                    val fillPaint = Paints.FillPaint
                    // Disabled rows use a fixed gray fill instead of colorBack.
                    fillPaint.color = if (data.enabled) colorBack else 0xFFAAAAAA.toInt()

                    // The radii are four x/y pairs in the order top-left, top-right, bottom-right,
                    // bottom-left, so the first segment gets only its left corners rounded by d5
                    // and the last only its right ones. With a single segment this first branch
                    // wins, and its right corners stay square.
                    if (i == 0) {
                        // The fill is inset by d1 at top and bottom so it sits inside the outline
                        // stroke drawn later.
                        Paints.RectF.set(
                            startX + v.left.toFloat(),
                            startY + RealSizes.d1.toFloat(),
                            startX + v.left + v.measuredWidth.toFloat(),
                            startY + v.measuredHeight.toFloat() - RealSizes.d1
                        )
                        val path = Path()
                        path.addRoundRect(
                            Paints.RectF, floatArrayOf(
                                RealSizes.d5.toFloat(), RealSizes.d5.toFloat(),
                                0f, 0f,
                                0f, 0f,
                                RealSizes.d5.toFloat(), RealSizes.d5.toFloat()
                            ),
                            Path.Direction.CW
                        )
                        canvas.drawPath(path, fillPaint)
                    } else if (i == data.sizes.size - 1) {
                        Paints.RectF.set(
                            startX + v.left.toFloat(),
                            startY + RealSizes.d1.toFloat(),
                            startX + v.left + v.measuredWidth.toFloat(),
                            startY + v.measuredHeight.toFloat() - RealSizes.d1
                        )
                        val path = Path()
                        path.addRoundRect(
                            Paints.RectF, floatArrayOf(
                                0f, 0f,
                                RealSizes.d5.toFloat(), RealSizes.d5.toFloat(),
                                RealSizes.d5.toFloat(), RealSizes.d5.toFloat(),
                                0f, 0f
                            ),
                            Path.Direction.CW
                        )
                        canvas.drawPath(path, fillPaint)
                    } else {
                        // Middle segments need no rounding, so a plain integer rectangle is
                        // enough.
                        Paints.Rect.set(
                            startX + v.left,
                            startY + RealSizes.d1,
                            startX + v.left + v.measuredWidth,
                            startY + v.measuredHeight - RealSizes.d1
                        )
                        canvas.drawRect(Paints.Rect, fillPaint)
                    }
                }

                // stripe
                if (i != data.sizes.size - 1) {
                    if (!data.checked[i] && !data.checked[i + 1]) {
                        Paints.Rect.set(
                            startX + v.left + v.measuredWidth - RealSizes.d1,
                            startY + RealSizes.d1,
                            startX + v.left + v.measuredWidth,
                            startY + v.measuredHeight - RealSizes.d1
                        )
                        val fillPaint = Paints.FillPaint
                        fillPaint.color = colorBack
                        canvas.drawRect(Paints.Rect, fillPaint)
                    }
                }
            }
        }

        // stroke
        Paints.RectF.set(
            linearLayout.left.toFloat(),
            linearLayout.top.toFloat() + RealSizes.d1,
            linearLayout.right.toFloat(),
            linearLayout.bottom.toFloat() - RealSizes.d1
        )
        val strokePaint = Paints.StrokePaint
        strokePaint.strokeWidth = RealSizes.d1.toFloat()
        strokePaint.color = colorBack
        canvas.drawRoundRect(
            Paints.RectF, RealSizes.d5.toFloat(), RealSizes.d5.toFloat(),
            strokePaint
        )

        // Children are drawn after onDraw returns, so everything painted here, including the
        // highlight below, sits under the title text.
        super.onDraw(canvas)

        // highlight
        if (colorBack == 0xFF9266E4.toInt() && AppInfo.getOsVersion() >= Build.VERSION_CODES.P) {
            var paintSelection = paintSelection
            if (paintSelection == null) {
                paintSelection = Paint().apply { isAntiAlias = true }
                this.paintSelection = paintSelection

                if (AppInfo.getOsVersion() >= Build.VERSION_CODES.P) {
                    paintSelection.shader = LinearGradient(
                        0f, 0f, (measuredWidth - 0 - 0).toFloat(), 0f,
                        0xFFB349E3.toInt(), 0xFF61A3FA.toInt(),
                        Shader.TileMode.MIRROR
                    )
                    paintSelection.xfermode = PorterDuffXfermode(PorterDuff.Mode.LIGHTEN)
                } else {
                    paintSelection.color = 0xFF0055AA.toInt()
                    paintSelection.xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)
                }
            }
            Paints.Rect.set(0, 0, measuredWidth - 0, measuredHeight)
            canvas.drawRect(Paints.Rect, paintSelection)
        }
    }

    /**
     * Replaces the inner row's layout params, keeping the top margin at d10 and using sideMargin
     * on both sides.
     */
    fun setSideMargin(sideMargin: Int) {
        linearLayout.layoutParams = LPR.createMW().margins(sideMargin, RealSizes.d10, sideMargin).get()
    }

    /**
     * Sets a custom accent: the fill and unchecked text take accentBack, and checked text turns
     * white. This holds only until the next setData, which resets all three from isAccentColors.
     * Existing titles keep their text color until they are clicked or rebuilt.
     */
    fun setupColors(accentBack: Int) {
        colorBack = accentBack
        colorFontInActive = accentBack
        colorFontAccent = Color.WHITE
    }

    /**
     * Rebuilds the children from the current data, which must already be set because the lateinit
     * field throws otherwise.
     */
    fun update() {
        setData(0, data)
    }

    override fun setData(position: Int, d: DataItemSegment) {
        // Keeps the caller's object itself, so later clicks change the same checked array that the
        // caller holds.
        data = d

        setupAccentColors(d.isAccentColors)

        // Old children are dropped, so each bind creates fresh TextViews and listeners.
        linearLayout.removeAllViews()
        linearLayout.alpha = if (data.enabled) 1f else 0.5f

        // Weights are relative: sizes [1, 2, 1] give a weightSum of 4, so the middle segment takes
        // half the row width.
        val weightSum = d.sizes.fold(0f) { acc, f -> acc + f }
        linearLayout.weightSum = weightSum

        // titles drive the children, and checked and sizes are read at the same index, so both
        // must be at least as long as titles.
        data.titles.forEachIndexed { index, s ->
            val textView = TextView(context).apply {
                setSingleLine()
                background = DrawableUtils.Ripple(0xFFFFFF, 0x444F47D7, RealSizes.d5)
                setPadding(RealSizes.d8, RealSizes.d5, RealSizes.d8, RealSizes.d5)
                gravity = Gravity.CENTER
                text = s

                Paints.SetText(
                    this,
                    "OpenSans-Regular.ttf",
                    16,
                    if (data.checked[index]) colorFontAccent else colorFontInActive
                )

                setOnClickListener {
                    // Taps on a disabled row are ignored, with no event and no redraw.
                    if (!data.enabled) return@setOnClickListener
                    // In single-select mode, every checked entry is cleared and its title
                    // repainted as inactive, then this entry is checked. Tapping a segment that is
                    // already checked leaves it checked and still fires onSelect.
                    if (!data.multiSelector) {
                        data.checked.forEachIndexed { ii, b ->
                            if (b) {
                                data.checked[ii] = false
                                val textView = linearLayout.getChildAt(ii) as TextView
                                Paints.SetText(textView, "OpenSans-Regular.ttf", 16, colorFontInActive)
                            }
                        }
                        data.checked[index] = true
                    } else {
                        // если выбрана только эта кнопка
                        // - то запрещаем её отжатие
                        if (data.checked.count { e -> e } == 1 && data.checked[index]) {
                            // nothing
                        } else {
                            // In multi-select mode a tap toggles the segment. For example, with
                            // checked [true, false, false], tapping index 0 changes nothing and
                            // tapping index 1 gives [true, true, false].
                            data.checked[index] = !data.checked[index]
                        }
                    }
                    // Only this title is repainted here; the titles cleared by the single-select
                    // loop were repainted inside it.
                    Paints.SetText(this, "OpenSans-Regular.ttf", 16, if (data.checked[index]) colorFontAccent else colorFontInActive)
                    data.event.onSelect(index, data.checked[index], data)
                    // The fills and dividers are drawn by this view's onDraw, so this view must be
                    // invalidated, not only the tapped TextView.
                    this@UIItemSegment.invalidate()
                }
            }
            linearLayout.addView(textView, LPL.createMW().weight(data.sizes[index]).get())
        }
    }
}
