/*
 * Draws one square grid cell of the picker. The cell holds a thumbnail loaded through
 * createFilePickerGetter, a centred play icon for video rows, and a round checkbox in the
 * top-right corner. setData starts the thumbnail load under the key "file_picker_" plus the name
 * and then redraws. changeData only redraws, so a change to the checked state does not reload the
 * image. The touch listener records whether a press landed in the corner area, and other code can
 * read that through isTouchCheckbox.
 */
package com.session.core.activity.pickimage

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.StaticLayout
import android.util.SparseArray
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.session.core.AppConst
import com.session.core.BaseApp
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.getMaxLineWidth
import com.session.core.extensions.getDisplayWidth
import com.session.core.extensions.setWH
import com.session.core.utils.PickFileHelper
import com.garraria.ImageDrawer2
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.updater.BaseSimpleViewItem
import kotlin.math.min

@SuppressLint("ClickableViewAccessibility")
class UIItemFile(context: Context) : BaseSimpleViewItem<DataItemFile>(context) {
    var isTouchCheckbox = false
    private val getterImage = BitmapPaintGetter(this).setAnimation()
    private val getterPlay = BitmapPaintGetter(this).setResource("slide_audio_play_png")
    private var isVideo = false

    init {
        setPressScaling(scale = 0.96f)
        // A touch in the top-right corner counts as a checkbox tap
        setOnTouchListener { v, e ->
            val out =
                e.x >= v.measuredWidth - RealSizes.d40 && e.y <= RealSizes.d40
            // The hit area is a d40 square at the top-right corner. Returning false lets press
            // scaling and click handling still run.
            isTouchCheckbox = out
            false
        }
    }

    private fun setCheckboxes() {
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        getterImage.getBitmap()?.let {
            val rect = Paints.Rect
            // The thumbnail is stretched to the full cell bounds.
            setWH(rect, 0, 0, measuredWidth, measuredHeight)
            ImageDrawer2.DrawImage(
                canvas,
                it,
                rect,
                false
            )
        }
        if (data.isVideo) {
            getterPlay.getBitmap()?.let {
                val playSize = RealSizes.d40
                // The play icon is centred; with a width of 200 and a size of 40, left = (200 -
                // 40) / 2 = 80.
                val left = (measuredWidth - playSize) / 2
                val top = (measuredHeight - playSize) / 2
                val rect = Paints.Rect
                setWH(rect, left, top, playSize, playSize)
                ImageDrawer2.DrawImage(
                    canvas,
                    it,
                    rect,
                    false
                )
            }
        }
        data.isChecked.let {
            if (it != null) {
                val circleSize = RealSizes.f26
                val offset = RealSizes.f5
                val cornerRadius = circleSize / 2
                canvas.save()
                // Moves the origin so the circle sits f5 in from the top and right edges.
                canvas.translate(measuredWidth - circleSize - offset, offset)
                val rectF = Paints.RectF.apply {
                    set(0f, 0f, circleSize, circleSize)
                }
                if (it > 0) {
                    Paints.FillPaint.apply {
                        color = AppConst.ColorButton
                    }.let {
                        canvas.drawRoundRect(
                            rectF,
                            cornerRadius,
                            cornerRadius,
                            it
                        )
                    }
                    // Number layouts are cached per value in a companion SparseArray shared by
                    // every cell, so each number's StaticLayout is built only once.
                    val numberLayout = mapSls[it] ?: Paints.GetSL(it.toString(), "OpenSans-Regular.ttf", 18, Color.WHITE).apply {
                        mapSls.append(it, this)
                    }
                    // The second translation centres the text inside the circle; restore below
                    // undoes both translations.
                    canvas.translate(
                        (circleSize - numberLayout.getMaxLineWidth()) / 2f,
                        (circleSize - numberLayout.height) / 2f
                    )
                    numberLayout.draw(canvas)
                } else {
                    Paints.StrokePaint.apply {
                        color = AppConst.ColorButton
                        strokeWidth = RealSizes.f1
                    }.let {
                        canvas.drawRoundRect(
                            rectF,
                            cornerRadius,
                            cornerRadius,
                            it
                        )
                    }
                }
                canvas.restore()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Passing the width spec as the height makes every cell square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    override fun changeData(data: DataItemFile) {
        setCheckboxes()
    }

    override fun setData(data: DataItemFile) {
        isVideo = PickFileHelper.isVideoFile(data.name)
        getterImage.setImage("file_picker_" + data.name) {
            createFilePickerGetter(data)
        }
        setCheckboxes()
    }

    companion object {
        val calcWidth by lazy {
            // A fifth of the display width, capped at 360; a 1080-wide display gives 216.
            min(getDisplayWidth() / 5, 360)
        }
        private val mapSls = SparseArray<StaticLayout>()
    }
}

/**
 * Returns a loader that starts an asynchronous Glide load and returns null at once. The bitmap
 * arrives later through the callback. The memory cache is skipped, and the image is centre-cropped
 * to a calcWidth square. data.name is the load source.
 */
fun createFilePickerGetter(data: DataItemFile): ((Bitmap) -> Unit) -> Bitmap? = { call ->
    val target = object : CustomTarget<Bitmap>() {
        override fun onResourceReady(
            resource: Bitmap,
            transition: Transition<in Bitmap>?
        ) {
            call.invoke(resource)
        }

        // Nothing is held, so there is nothing to release when the load is cleared.
        override fun onLoadCleared(placeholder: Drawable?) {}
    }
    Glide.with(BaseApp.current)
        .asBitmap()
        .apply(
            RequestOptions()
                .skipMemoryCache(true)
                .centerCrop()
                .override(UIItemFile.calcWidth, UIItemFile.calcWidth)
        )
        .load(data.name)
        .into(target)
    null
}
