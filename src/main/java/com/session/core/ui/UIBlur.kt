/*
 * Paints a blurred, downscaled copy of the sibling views drawn before it in the same parent,
 * stretches it back over its own bounds and optionally tints it with color. The small bitmap is
 * allocated on the first draw and reused afterwards.
 */
package com.session.core.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import com.garraria.ImageDrawer2
import com.garraria.blur.BitmapBlur

class UIBlur(context: Context) : View(context) {

  var scale = 8f
  var scale2 = 1/scale
  var bitmap: Bitmap? = null
  var canvasBitmap: Canvas? = null
  var color: Int? = null

  var rect = Rect()

  @SuppressLint("DrawAllocation")
  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    if(bitmap == null) {
      // downscale factor chosen so that the bitmap width is a multiple of 16, when that width is not zero
      val rounded = (measuredWidth / scale).toInt() / 16 * 16
      // E.g. width 1000 and scale 8 give 125, which rounds down to 112, so scale becomes about
      // 8.93 and the bitmap is 112 wide.
      if(rounded > 0) scale = measuredWidth.toFloat() / rounded
      scale2 = 1/scale
      val w = (measuredWidth / scale).toInt()
      val h = (measuredHeight / scale).toInt()
      // Returning leaves bitmap null, so a later draw retries the allocation.
      if(w <= 0 || h <= 0) return
      bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888 )
      canvasBitmap = Canvas(bitmap!!)

    }
    val parent = (parent as ViewGroup)
    val i = parent.indexOfChild(this)
    if(i > 0) {
      for(j in 0 until i) {
        val v = parent.getChildAt(j)
        if (v !is UIBlur) {
          canvasBitmap!!.save()
          canvasBitmap!!.scale(scale2, scale2)
          // Offsets each sibling by its position relative to this view, including this view's
          // translationY.
          canvasBitmap!!.translate(-left + v.left.toFloat(), -top - translationY + v.top.toFloat())
          v.draw(canvasBitmap!!)
          canvasBitmap!!.restore()
        }
      }
    }
    bitmap = BitmapBlur.transformToMaxSize(bitmap!!, 4)
    rect.set(0,0, measuredWidth, measuredHeight)
    ImageDrawer2.DrawImage(canvas, bitmap, rect, true, true, 255, true)
    color?.let { canvas.drawColor(it) }
  }
}
