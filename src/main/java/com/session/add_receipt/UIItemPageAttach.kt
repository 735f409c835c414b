/*
 * Draws a receipt attachment on its own canvas instead of using child views. The picture fills the
 * view. A trimmed, non-blank description is drawn over a translucent strip at the bottom. The
 * right half is greyed and shows a check bitmap whenever the media carries receiptData. Otherwise
 * a centred play icon marks video items. Assigning data resets the loader, builds the text layout
 * and fetches the check bitmap from the memory cache or a background thread. A click on a video
 * passes its url to CoreStarter.Video.
 */
package com.session.add_receipt

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.widget.RelativeLayout
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.click
import com.session.core.extensions.setWH
import com.session.core.extensions.wrap
import com.session.core.interfaces.getPostsOpt
import com.session.core.utils.CoreStarter
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.ThreadHelper
import com.garraria.image.ImageLoader

class UIItemPageAttach(context: Context) : RelativeLayout(context) {
    private val getter = BitmapPaintGetter(this)
    private val getterPlay = BitmapPaintGetter(this).apply { setResource("slide_audio_play_png", RealSizes.d50, -1) }

    var data: ReceiptMedia? = null
        set(value) {
            field = value
            // When data is null the image loader is reset. A null or blank description also yields
            // no layout, so no strip is drawn.
            slDescription = if (value == null) {
                getter.reset()
                null
            } else value.run {
                getter.setUrl(url)
                description?.trim()?.takeIf { !it.isBlank() }?.run {
                    Paints.GetSL(this, (ScreenUtils.getW() - RealSizes.d32).toInt(), "OpenSans-Regular.ttf", 16, Color.WHITE).wrap()
                }
            }

            // Cleared first so the previous item's check bitmap never shows while the new one is
            // looked up or loaded.
            bitmapCheck = null
            // The run block returns receiptData itself, so the flag is true for any receipt, even
            // before its bitmap arrives.
            hasCheckRequest = value?.receiptData?.run {
                // The key comes from receiptData's hashCode, so receipts with equal hash codes
                // share one cached bitmap.
                val key = "order_check_${hashCode()}"
                ImageLoader.getBitmapFromMemCache(key)?.let {
                    bitmapCheck = it
                } ?: ThreadHelper.execute({
                    getPostsOpt()?.getCheckBitmap(this)
                }, { if (it != null) {
                    ImageLoader.addBitmapToMemoryCache(key, it)
                    // The load may finish after data was replaced; the identity check keeps a
                    // stale bitmap off a different receipt.
                    if (data?.receiptData === this@run) bitmapCheck = it
                    invalidate()
                }})

                return@run this
            } != null
            invalidate()
        }
    private var slDescription: StaticLayoutWrapper? = null
    private var hasCheckRequest = false
    private var bitmapCheck: Bitmap? = null
    private var isAttached = false

    init {
        // A RelativeLayout skips onDraw by default; without this nothing below would be painted.
        setWillNotDraw(false)
        click {
            data?.run {
                if (isVideo) CoreStarter.Video(context, url)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        isAttached = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        isAttached = false
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A shared Rect is reused for every shape below, so each drawing step must set it before
        // use.
        val rect = Paints.Rect
        getter.bitmap?.also {
            rect.set(0, 0, measuredWidth, measuredHeight)
            ImageDrawer2.DrawImage(canvas, it, rect, false)
        }

        slDescription?.also {
            // For example, with height 300, d20 of 20 and text height 40, the strip starts at 260.
            // The text starts f10 lower.
            val top = measuredHeight - RealSizes.d20 - it.height
            rect.set(0, top, measuredWidth, measuredHeight)
            // Sets the colour on the shared FillPaint, so later users of that paint see the last
            // colour set.
            canvas.drawRect(rect, Paints.FillPaint.apply { color = 0x44000000 })
            canvas.save()
            canvas.translate(RealSizes.f16, top + RealSizes.f10)
            it.draw(canvas)
            canvas.restore()
        }

        if (hasCheckRequest) {
            rect.set(measuredWidth / 2, 0, measuredWidth, measuredHeight)
            canvas.drawRect(rect, Paints.FillPaint.apply { color = 0x99555555.toInt() })

            bitmapCheck?.also { ImageDrawer2.DrawImage(canvas, it, rect, false) }
        } else if (data?.isVideo == true) getterPlay.bitmap?.apply {
            val dx = RealSizes.d60
            // Centres a d60 square; for example, with width 300 and d60 of 60, left is 120.
            val left = (measuredWidth - dx) / 2
            val top = (measuredHeight - dx) / 2
            rect.setWH(left, top, dx, dx)
            ImageDrawer2.DrawImage(canvas, this, rect, false)
        }
    }
}
