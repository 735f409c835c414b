/*
 * Draws a bitmap into a rectangle through ImageDrawer2, with the CropType choosing plain fit, full
 * crop, a crop decided by a threshold, or a fit limited only by width.
 */
@file:JvmName("BitmapHelperKt")

package com.session.core.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect

import com.garraria.ImageDrawer2
import com.garraria.Paints

//drawing

fun Canvas.drawBitmapConveniently(bitmap: Bitmap, rect: Rect = Paints.Rect, cropType: CropType = CropType.Fit, alpha: Int = 255, useBlur: Boolean = false) {
    when (cropType) {
        CropType.Fit -> {
            ImageDrawer2.DrawImage(this, bitmap, rect, false, true, alpha, useBlur)
        }
        CropType.Crop -> {
            ImageDrawer2.DrawImage(this, bitmap, rect, true, true, alpha, useBlur)
        }
        CropType.CropIf30PercentEmpty,
        CropType.CropIf20PercentEmpty,
        CropType.CropIf10PercentEmpty -> {
            // The source and target rects come from ImageDrawer2's pool, and both are released
            // after drawing.
            val from = ImageDrawer2.acquire()
            from.set(0, 0, bitmap.width, bitmap.height)
            val to = ImageDrawer2.acquireRectDrawingCrop(from, rect, cropType.someValue)
            ImageDrawer2.DrawImage(this, bitmap, rect, to, true, alpha, useBlur)
            ImageDrawer2.release(from)
            ImageDrawer2.release(to)
        }
        CropType.FitHorizontal -> {
            val t = rect.top
            val b = rect.bottom
            // Growing the rect vertically by a million makes the fit depend on width only. The
            // caller's rect, by default the shared Paints.Rect, is restored afterwards.
            rect.set(rect.left, t - 1000000, rect.right, b + 1000000)
            ImageDrawer2.DrawImage(this, bitmap, rect, false, true, alpha, useBlur)
            rect.set(rect.left, t, rect.right, b)
        }
        else -> {}
    }
}
