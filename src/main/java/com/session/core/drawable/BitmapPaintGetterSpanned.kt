/*
 * Builds a one-character spannable string whose only span draws a bitmap loaded through
 * BitmapPaintGetter, so an image can sit inline in text made with StyledTextBuilder. The icon and
 * iconUrl extensions create the span, set crop and start loading by resource name or by URL.
 * Loading leads to onSetNewData, which takes the current bitmap and, if it is still null, polls
 * for it on the main dispatcher. updateView then makes the host view lay out its text again. The
 * drawable's draw callback sets needUpdateView, so a refresh happens only after the span has been
 * drawn at least once.
 */
package com.session.core.drawable

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.session.core.ui.UIItemSmall
import com.session.core.utils.ViewHelper
import com.garraria.DrawableUtils
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.StyledTextBuilder
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

fun StyledTextBuilder.icon(
    view:View?,
    width:Int,
    height:Int,
    resource:String,
    integer:Int?=null,
    crop:Boolean=false,
    center:Boolean=true,
):StyledTextBuilder{
    val getter=BitmapPaintGetterSpanned(view,width,height,center)
    getter.crop=crop
    // Loading starts here; the integer is passed on to the getter unchanged.
    getter.setResource(resource,integer)
    return text(getter)
}

fun StyledTextBuilder.iconUrl(
    view:View?,
    width:Int,
    height:Int,
    url:String,
    integer:Int?=null,
    crop:Boolean=false,
    center:Boolean=true,
):StyledTextBuilder{
    val getter=BitmapPaintGetterSpanned(view,width,height,center)
    getter.crop=crop
    getter.setUrl(url,integer)
    return text(getter)
}



/**
 * The single "A" is the character the ImageSpan replaces; w and h fix the drawable's bounds and so
 * the span's width and height.
 */
class BitmapPaintGetterSpanned(
    view: View?, val w: Int, val h: Int,var center:Boolean=true
) : SpannableString("A"), CoroutineScope{
    var crop=false
    var padding=0
    var verticalOffset=0
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    /**
     * A null parent means no view was given, and updateView then refreshes every TextView found
     * from a null root; a collected view stops the polling loop.
     */
    private val parent = if (view != null) WeakReference(view) else null

    private val getter = BitmapPaintGetter(view)
    private var bitmap: Bitmap? = null
    /**
     * Starts false and is set only by the draw callback, so a bitmap that arrives before the first
     * draw triggers no refresh.
     */
    private var needUpdateView=false
    private val drawable = DrawableUtils.SizedCallbackDrawable(
        { canvas, rect ->
            val b=bitmap
            if (b != null) {
                canvas.save()
                // Insets the drawing by padding on each side and shifts it down by verticalOffset;
                // with w=40 and padding=4 the image gets a 32x32 area at (4, 4+verticalOffset).
                canvas.translate(padding.toFloat(), (verticalOffset+padding).toFloat())
                val r=Paints.Rect
                r.set(0, 0, rect.width()-padding*2, rect.height()-padding*2)
                // bt and res are pooled rects from ImageDrawer2 and must be released after
                // drawing.
                val bt = ImageDrawer2.acquire()
                bt.set(0, 0, b.width, b.height)
                val res=ImageDrawer2.acquireRectDrawing(bt,r,crop)
                if(!center){
                    // When not centered, the fitted rect is pushed down so its bottom meets r's
                    // bottom: r height 32 and res height 20 give an offset of 12.
                    res.offset(0,r.height()-res.height())
                }
                ImageDrawer2.DrawImage(canvas, b, null, res, true, 255,false)
                canvas.restore()
                ImageDrawer2.release(bt)
                ImageDrawer2.release(res)
            }
            needUpdateView=true
        },
        w,h
    ).also {
        it.setBounds(0, 0, w, h)
    }
    init{
        setSpan(MyImageSpan(
            drawable,center
        ), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    /**
     * The ImageSpan alignment (0 ALIGN_BOTTOM, 1 ALIGN_BASELINE) is not used by draw, which
     * computes its own vertical offset.
     */
    class MyImageSpan(private val onlyDrawable: Drawable,private val center: Boolean) : ImageSpan(onlyDrawable,"A",if(center)0 else 1) {
        override fun draw(
            canvas: Canvas, text: CharSequence?, start: Int, end: Int,
            x: Float, top: Int, y: Int, bottom: Int, paint: Paint,
        ) {
            val onlyDrawable=onlyDrawable
            val b = onlyDrawable.bounds
            canvas.save()
            val fontMetricsInt= paint.fontMetricsInt
            // Centered: the baseline is bottom minus fm.bottom, and the drawable's middle goes to
            // (ascent+descent)/2 from it; bottom=100, fm.bottom=6, ascent=-28, descent=6 and a
            // 40px drawable give 100-6-11-20=63. Otherwise the drawable's bottom sits descent
            // above the line bottom.
            val transY=if(center)
                bottom - fontMetricsInt.bottom + (fontMetricsInt.ascent+fontMetricsInt.descent)/2 -b.bottom/2
            else
                bottom - onlyDrawable.bounds.bottom- paint.fontMetricsInt.descent
            canvas.translate(x,transY.toFloat())
            onlyDrawable.draw(canvas)
            canvas.restore()
        }

        override fun getSize(
            paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?,
        ): Int {
            val bounds = onlyDrawable.bounds
            if (fm != null) {
                // Reports the drawable's full height above the baseline and nothing below it, so
                // the line grows to fit the icon; the width is bounds.right.
                fm.ascent = -bounds.bottom
                fm.descent = 0
                fm.top =  -bounds.bottom
                fm.bottom = 0
            }

            return bounds.right
        }
    }

    private fun onSetNewData() {
        // Does nothing until the getter has a key, meaning setResource or setUrl has run.
        if(getter.lastKey !=null) {
            bitmap = getter.bitmap
            updateView()
            if (bitmap == null) {
                // Poll until the bitmap is loaded or the parent view is gone
                launch {
                    var bm: Bitmap? = null
                    var delay=30L
                    // Checks up to 21 times: after checks 0 to 10 it waits 30ms, after checks 11
                    // to 19 it waits 2000ms, and check 20 ends the loop without waiting, about
                    // 18.3s in all.
                    for (i in 0..20) {
                        if (parent != null && parent.get() == null) break
                        bm = getter.bitmap
                        if(bm!=null || i==20) break
                        if(i>10)delay=2000
                        delay(delay)
                    }
                    if (bm != null) {
                        bitmap = bm
                        updateView()
                    }
                }
            }
        }
    }
    private fun updateView(){
        // The flag is cleared before refreshing, so further refreshes wait until the span has been
        // drawn again.
        if(!needUpdateView)return
        needUpdateView=false
        val parent=parent
        // Setting text to itself makes each TextView lay out its spans again and pick up the new
        // size and bitmap.
        if(parent==null){
            ViewHelper.SearchChildren(TextView::class.java,null).forEach {
                it.text=it.text
            }
        }else {
            parent.get()?.let {
                if (it is EditText) {
                    // setText resets the cursor, so selectionStart is saved and restored.
                    val sel = it.selectionStart
                    it.setText(it.text)
                    it.setSelection(sel)
                } else if (it is TextView) {
                    it.text = it.text
                } else if (it is UIItemSmall) {
                    it.invalidate()
                    it.recalc()
                } else if (it is ViewGroup) {
                    ViewHelper.SearchChildren(TextView::class.java,it).forEach {
                        it.text = it.text
                    }
                } else
                    it.invalidate()
            }
        }
    }
    fun setResource(source: String, integer: Int? = null) {
        // The span width w is passed to the getter along with the name.
        getter.setResource(source, w, integer)
        onSetNewData()
    }

    fun setUrl(source: String, integer: Int? = null) {
        // For URLs the integer is passed as svgColor and no width is given.
        getter.setUrl(source, svgColor = integer)
        onSetNewData()
    }
}
