/*
 * List row that binds a DataItemBigTitle: background colour, a vertically centred title and an
 * optional edit button on the right. The button views are built lazily for the first item with an
 * editListener and then kept, only hidden, so recycled rows bound to items without one show no
 * button.
 */
package com.session.core.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import com.session.core.R
import com.session.core.data.DataItemBigTitle
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.image.ResourceBitmaps
import com.garraria.shorts.LPR
import com.garraria.ui.ImageLayout
import com.garraria.ui.TextLayout
import com.garraria.updater.ListVisualizer

@SuppressLint("ViewConstructor")
class UIItemBigTitle(context: Context) : RelativeLayout(context), ListVisualizer.DataBinder<DataItemBigTitle> {
    private val text = TextLayout(context)
    private lateinit var editFrame: RelativeLayout
    private lateinit var imageEdit: ImageLayout

    init {
        addView(text)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is always forced to exactly intSize54, whatever the parent asks; width follows
        // the parent's spec.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(RealSizes.intSize54, View.MeasureSpec.EXACTLY))
    }

    override fun setData(position: Int, data: DataItemBigTitle) {
        setBackgroundColor(data.color)
        text.set(data.title, Paints.GetPaint("OpenSans-Regular.ttf", 16, Color.BLACK))
        text.getLPR().centerV().margins(RealSizes.intSize16).commit()
        // A reused row bound to an item without a listener must hide a button left by an earlier
        // item; the old listener stays set but the frame is not clickable.
        if (data.editListener == null) {
            if (isEditButtonInited()) {
                editFrame.isClickable = false
                editFrame.visibility = View.GONE
            }
        } else {
            initEditButtonIfNeed()
            editFrame.visibility = View.VISIBLE
            editFrame.setOnClickListener(data.editListener)
        }
    }

    private fun isEditButtonInited() = ::editFrame.isInitialized


    private fun initEditButtonIfNeed() {
        if (!::editFrame.isInitialized) {
            editFrame = RelativeLayout(context)
            imageEdit = ImageLayout(context)
            // Frame is intSize60 by intSize54 at the right edge, matching the forced row height,
            // with an intSize20 icon centred in it.
            addView(editFrame, LPR.create(RealSizes.intSize60, RealSizes.intSize54).right().get())
            imageEdit.is_clear_on_detach = false
            imageEdit.setOpaque(false)
            imageEdit.Set(ResourceBitmaps.get(R.drawable.edit_profile), false)
            val size = RealSizes.intSize20
            editFrame.addView(imageEdit, LPR.create(size, size).center().get())
        }
    }
}
