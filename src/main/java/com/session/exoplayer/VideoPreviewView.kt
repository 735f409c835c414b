/*
 * Draws a video preview in layers in onDraw: an optional background colour, then the bitmap loaded
 * from the preview URL using the data's crop and the getter's animation alpha. When no URL bitmap
 * is available it draws getterBlurredBase64's bitmap instead, then a centred play icon when
 * enabled, and finally overlayDrawer. setData points the getters at the new data's sources and
 * resets any getter whose source is absent, so nothing from earlier data is left behind. clean
 * resets the getters but keeps the data. showPlayIcon turns the icon on only for data that allows
 * it after an error.
 */
package com.session.exoplayer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.setWH
import com.session.core.interfaces.BaseUIVideoPlayerPreview
import com.session.core.interfaces.DataVideoPlayer
import com.session.core.utils.drawBitmapConveniently
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes

class VideoPreviewView(context: Context) : BaseUIVideoPlayerPreview(context) {
    private val getter : BitmapPaintGetter
    private val getterBase64 = BitmapPaintGetter(this)
    private val getterPlay : BitmapPaintGetter
    private var data : DataVideoPlayer? = null
    private var hasPlayIcon = false
    /**
     * Configured from getterBase64 through setBlurMaxSide, and drawn only when the URL getter has
     * no bitmap.
     */
    private val getterBlurredBase64 = BitmapPaintGetter(this).apply {
        setBlurMaxSide(this@VideoPreviewView.getterBase64)
    }
    init {
        getter = BitmapPaintGetter(this)
        getterPlay = BitmapPaintGetter(this).apply {
            setResource("slide_audio_play_png", RealSizes.d50, Color.WHITE)
        }
    }

    fun clean(){
        hasPlayIcon = false
        getter.reset()
        getterBase64.reset()
        getterBlurredBase64.reset()
    }
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn until setData has run, not even the overlay.
        val data = this.data ?: return
        // Paints.Rect is shared and is reused first for the full bounds and then for the icon
        // bounds, so it is set again on every draw.
        val rect = Paints.Rect
        rect.set(0,0,measuredWidth,measuredHeight)
        data.colorBg?.toInt()?.let {
            Paints.FillPaint.color = it
            canvas.drawRect(rect,Paints.FillPaint)
        }
        val bitmap = getter.getBitmap()
        bitmap?.let {
            canvas.drawBitmapConveniently(
                it,
                rect,
                data.cropPreview,
                getter.getAnimationAlpha())
        }
        if (bitmap == null){
            getterBlurredBase64.getBitmap()?.let {
                ImageDrawer2.DrawImage(canvas,it,rect,true)
            }
        }
        if (hasPlayIcon) {
            getterPlay.getBitmap()?.let {
                val size = RealSizes.d60
                // Centres the icon; for example, with a size of 60 in a 300×200 view it lands at
                // 120, 70.
                rect.setWH((measuredWidth - size) / 2, (measuredHeight - size) / 2, size, size)
                ImageDrawer2.DrawImage(canvas, it, rect, false)
            }

        }
        overlayDrawer?.invoke(canvas)



    }
    fun setData(data: DataVideoPlayer){
        this.data = data
        // New data clears any icon shown for the previous item.
        hasPlayIcon = false
        var hasPreview = false
       data.previewBase64?.let {
           hasPreview = true
           getterBase64.setBase64(it)
       }
       if (!hasPreview) getterBase64.reset()
       hasPreview = false
       data.previewUrl?.let {
           hasPreview = true
           // The animation mode is set on the getter before it receives the URL.
           if (data.animatedPreview)
               getter.setAnimation()
           else getter.setNoAnimation()
           getter.setUrl(it)
       }
        if (!hasPreview) getter.reset()
        invalidate()
    }
    fun showPlayIcon(){
        data?.let {
            // Only data with hasPlayIconAfterError set shows the icon; without data the call does
            // nothing.
            if (it.hasPlayIconAfterError){
                hasPlayIcon = true
                invalidate()
            }
        }

    }


}
