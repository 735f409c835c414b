/*
 * Draws a circular selection marker centered in the view. A null index draws nothing. An index
 * above 0 draws a filled circle with the number centered in it. Any other value draws only an
 * outlined circle. StaticLayouts for the numbers are cached in a companion SparseArray that every
 * instance shares, so each number's text is laid out only once per process.
 */
package com.session.core.activity.gallery

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.text.StaticLayout
import android.util.SparseArray
import android.view.View
import com.session.core.AppConst
import com.session.core.extensions.getMaxLineWidth
import com.garraria.Paints
import com.garraria.RealSizes

internal class UIItemPhotoCheckBox(context: Context) : View(context) {
    private var currentIndex: Int? = null

    /**
     * Call this to change the state; invalidate schedules a redraw with the new index.
     */
    fun setData(currentIndex: Int?) {
        this.currentIndex = currentIndex
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val currentIndex = this.currentIndex
        if (currentIndex != null) {
            val strokeWidth = RealSizes.f5

            val size = RealSizes.f30
            val half = size / 2

            // save and restore undo both translations, including the text offset, before the
            // canvas goes back to the caller.
            canvas.save()
            // Centers the size-by-size square: for a 100px-wide view and size 30, the left offset
            // is 35.
            canvas.translate((measuredWidth - size) / 2f, (measuredHeight - size) / 2f)

            // Paints.RectF and the paints are shared objects, so their fields are set again on
            // each draw.
            val rect = Paints.RectF
            rect.set(0f, 0f, size, size)

            if (currentIndex > 0) {
                val paint = Paints.FillPaint
                paint.color = AppConst.ColorButton
                // Corner radius equal to half the side turns the rounded rectangle into a circle.
                canvas.drawRoundRect(rect, half, half, paint)

                var layout = mapSls.get(currentIndex)
                if (layout == null) {
                    layout = Paints.GetSL(currentIndex.toString(), "OpenSans-Regular.ttf", 20, Color.WHITE)
                    mapSls.append(currentIndex, layout)
                }

                // Centers the text within the circle: with size 30 and a line width of 10, the
                // horizontal offset is 10.
                canvas.translate((size - layout.getMaxLineWidth()) / 2f, (size - layout.height) / 2f)
                layout.draw(canvas)
            } else {
                // Index 0 or a negative index shows an empty ring.
                val paint = Paints.StrokePaint
                paint.color = AppConst.ColorButton
                paint.strokeWidth = RealSizes.f1
                canvas.drawRoundRect(rect, half, half, paint)
            }

            canvas.restore()
        }
    }

    companion object {
        /**
         * Keyed by the displayed number and shared by every instance.
         */
        private val mapSls = SparseArray<StaticLayout>()
    }
}
