/*
 * A View that draws the bitmap from its own BitmapPaintGetter inside its padding, faded by the
 * getter's animation alpha and cropped when crop is set. Images arrive through setImageBitmap,
 * setImageResource or the getter directly, and onDraw reads getter.bitmap on every frame.
 * fixedProportion makes the height follow the measured width, and press scaling is applied from
 * drawableStateChanged once setPressScaling has been called.
 */
package com.session.core.drawable

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import com.session.core.extensions.getMeasureSize
import com.session.core.extensions.getMeasureSpec
import com.garraria.AnimationUtils
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.image.BitmapProvider

open class BitmapPaintGetterView(context: Context) : View(context), BitmapProvider{
    private var pressScaling: AnimationUtils.PressScaleHelper?=null
    fun setPressScaling(duration: Int = 150, scale:Float=0.98f){
        pressScaling=AnimationUtils.PressScaleHelper(duration, scale)
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        pressScaling?.drawableStateChanged(this,isPressed)
    }

    val getter = BitmapPaintGetter(this).setAnimation()
    var fixedProportion:Float?=null
    var imageAlpha=255
        private set
    var crop=true
    /**
     * Returns the getter's cacheBitmap, not the bitmap that onDraw paints.
     */
    override fun findBitmap(): Bitmap? {
        return getter.cacheBitmap
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        getter.bitmap?.let {
            val rect=Paints.Rect
            rect.set(paddingLeft,paddingTop,measuredWidth-paddingRight,measuredHeight-paddingBottom)
            ImageDrawer2.DrawImage(canvas, it,rect,
                crop,true,getter.getAnimationAlpha(imageAlpha),false)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightMeasureSpecChanged=heightMeasureSpec
        fixedProportion?.let {
            // The height becomes width divided by the ratio: width 300 with fixedProportion 1.5
            // gives 200.
            heightMeasureSpecChanged=getMeasureSpec((getMeasureSize(widthMeasureSpec)/it).toInt())
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpecChanged)
    }

    /**
     * Changes only the image alpha, separately from View.setAlpha(Float), and does not invalidate.
     */
    fun setAlpha(alpha:Int){
        this.imageAlpha=alpha
    }

    fun setImageBitmap(bitmap: Bitmap?) {
        if(bitmap==null){
            // A null bitmap resets the getter, so onDraw draws nothing.
            getter.reset()
        }else getter.setBitmap(bitmap)

    }

    fun setImageResource(resId: Int) {
        // The resource id is passed to the getter as its decimal string.
        getter.setResource(resId.toString())
    }
}
