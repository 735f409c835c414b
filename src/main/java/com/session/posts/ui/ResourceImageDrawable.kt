/*
 * Draws a resource bitmap, loaded and animated through BitmapPaintGetter, scaled to the width of
 * the bounds with its aspect ratio kept and anchored to the bottom edge.
 */
package com.session.posts.ui

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import com.session.core.drawable.BitmapPaintGetter
import com.garraria.ImageDrawer2
import com.garraria.Paints

internal class ResourceImageDrawable(
        private val parent: View,
        private val resource: String
) : Drawable() {

    private val getter = BitmapPaintGetter(parent).setResource(resource).setAnimation()

    override fun draw(canvas: Canvas) {
        getter.bitmap?.let { drawable ->
            val h = bounds.width() * drawable.height / drawable.width
            val rect = Paints.Rect
            rect.set(bounds.left, bounds.bottom - h, bounds.right, bounds.bottom)
            ImageDrawer2.DrawImage(canvas, drawable, rect, false, getter.getAnimationAlpha())
        }
    }

    override fun getOpacity() = PixelFormat.TRANSLUCENT

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}
}
