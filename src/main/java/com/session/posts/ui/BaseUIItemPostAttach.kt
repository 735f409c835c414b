/*
 * A View that paints a post attachment image into a rectangle whose height comes from the view's
 * width times an aspect ratio. While the full bitmap is missing or still fading in, a blurred
 * preview built from a base64 string is drawn under it. setFile stores the post, file and aspect
 * before handing off to the subclass, onMeasure fixes imageRect, and onDraw paints into it.
 */
package com.session.posts.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.getMeasureSize
import com.session.core.extensions.getMeasureSpec
import com.session.core.interfaces.IUIItemAttach
import com.session.core.interfaces.ItemAttachLocation
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.image.BitmapProvider

abstract class BaseUIItemPostAttach(context: Context): View(context), IUIItemAttach, BitmapProvider {
    protected var plusHeight = 0
    private var lastSrc: String? = ""
    protected lateinit var data: DataPosts.DataPostFile
    protected var isFeedSingleSlide = false
    protected lateinit var post: DataPost
    protected var aspect = 1.0
    private val getterBase64: BitmapPaintGetter = BitmapPaintGetter(this)
    private val getterBlurredBase64: BitmapPaintGetter = BitmapPaintGetter(this)
    protected val imageRect = Rect()
    protected var isXfermode = true
    protected val getter = BitmapPaintGetter(this).setAnimation()
    protected var imagePlusTop: Int = 0
    protected var imageBackgroundColor = -656641
    protected var isFitImage = false

    override fun clean() {
        getter.reset()
        getterBase64.reset()
        getterBlurredBase64.reset()
    }


    /**
     * Returns only the main getter's cached bitmap, not either preview.
     */
    override fun findBitmap(): Bitmap? {
        return getter.getCacheBitmap()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        Paints.FillPaint.color = imageBackgroundColor
        canvas.drawRect(imageRect, Paints.FillPaint)
        val bitmap = getter.getBitmap()
        // Without a loaded bitmap the alpha is 255, so no fade is pending.
        val alpha = if (bitmap != null) getter.getAnimationAlpha() else 255
        // The blur shows through when there is no bitmap yet or while the bitmap's fade-in alpha
        // is below 255.
        if (bitmap == null || alpha != 255) {
            val bitmapBlur = getterBlurredBase64.getBitmap()
            if (bitmapBlur != null)
                ImageDrawer2.DrawImage(canvas, bitmapBlur, imageRect, true)
        }
        if (bitmap != null)
            ImageDrawer2.DrawImage(canvas, bitmap, imageRect, !isFitImage, true, alpha,isXfermode)
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = widthMeasureSpec.getMeasureSize()
        // For example, a width of 1080 with aspect 0.75 gives h = 810, so imageRect spans
        // imagePlusTop to imagePlusTop + 810 and the view asks for 810 + plusHeight.
        val h = (w * aspect).toInt()
        imageRect.set(0, imagePlusTop, w, imagePlusTop + h)
        super.onMeasure(widthMeasureSpec, getMeasureSpec(h + plusHeight))
    }

    override fun setFile(post: DataPost, data: DataPosts.DataPostFile, location: ItemAttachLocation, aspect: Double) {
        isFeedSingleSlide = location.isFeed && !location.gallery
        this.post = post
        lastSrc = data.src
        this.data = data
        this.aspect = aspect
        // The shared fields are assigned first, so the subclass overload can read post, data and
        // aspect.
        setFile(post, data)
    }
    abstract fun setFile(post: DataPost, data: DataPosts.DataPostFile)

    fun setPreviewBase64(base64: String?) {
        // The blurred getter is filled from getterBase64, so the base64 must be set first.
        base64?.let {  getterBase64.setBase64(it); getterBlurredBase64.setBlurMaxSide(getterBase64) }
        // A null value resets only the unblurred getter; the blurred one keeps its bitmap.
        if(base64 == null) getterBase64.reset()
    }

    override fun addDescription(description: CharSequence) {

    }

}
