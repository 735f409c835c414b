/*
 * Draws an online badge: setData reduces a last-activity time or a plain flag to one stored
 * boolean, and draw paints a circle in the top-right corner only while that boolean is true. The
 * flag starts false, so nothing appears until setData has run.
 */
package com.session.core_ui.online

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import com.session.core.interfaces.ICoreUiHelper
import com.session.core.utils.DateFormats
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.TimeUtils
import java.util.Date

class OnlineDrawer : ICoreUiHelper.IIsOnlineDrawer {
    private var isOnline = false

    // Рисует индикатор онлайна в правом верхнем углу границ
    override fun draw(canvas: Canvas, view: View?, bounds: Rect?, alpha: Float?) {
        var bounds: Rect? = bounds
        // A given view's own edges replace any passed bounds, and bounds then points at the shared
        // Paints.Rect.
        if (view != null) {
            bounds = Paints.Rect
            bounds.set(view.left, view.top, view.right, view.bottom)
        }
        if (bounds != null) {
            val alpha: Float = if (alpha == null) 1f else alpha
            if (isOnline && alpha > 0.0f) {
                // right and top are read before Paints.Rect is overwritten below, because bounds
                // may be that same object.
                val right = bounds.right
                val top = bounds.top
                // For a width of 120, sizeX is 20, giving a 20 by 20 square at the corner and a
                // circle of radius 10; an alpha of 0.5 gives a paint alpha of 127.
                val sizeX = bounds.width() / 6f
                Paints.Rect.set((right - sizeX).toInt(), top, right, (top + sizeX).toInt())
                val fillPaint = Paints.FillPaint
                fillPaint.setColor(-10404866)
                fillPaint.setAlpha((255 * alpha).toInt())
                Paints.RectF.set(
                    Paints.Rect.left.toFloat(), Paints.Rect.top.toFloat(), Paints.Rect.right.toFloat(), Paints.Rect.bottom.toFloat()
                )
                canvas.drawCircle(
                    Paints.RectF.centerX(), Paints.RectF.centerY(), sizeX / 2, fillPaint
                )
                val strokePaint = Paints.StrokePaint
                strokePaint.setColor(-0x1)
                strokePaint.setStrokeWidth(RealSizes.floatSize1)
                strokePaint.setAlpha(fillPaint.alpha)
                canvas.drawCircle(
                    Paints.RectF.centerX(), Paints.RectF.centerY(), sizeX / 2, strokePaint
                )
            }
        }
    }

    override fun setData(where: Date?, lastActivity: String?, online: Boolean?) {
        val lastActivityDateTime =
            if (where == null) if (lastActivity == null) null else DateFormats.Time.parse(lastActivity) else where
        // A known time outranks the online argument: activity 3 minutes ago gives true even when
        // online is false; online, or false, is used only when there is no date.
        var isOnline: Boolean? = null
        if (lastActivityDateTime != null) isOnline =
            Math.abs(TimeUtils.getNowLong() - lastActivityDateTime.time) < TimeUtils.fiveMinutesInMilliseconds
        this.isOnline = isOnline ?: (online ?: false)
    }
}
