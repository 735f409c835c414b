/*
 * Shows a progress row: a square child of RealSizes.d30 sits in the centre and gets a spinner
 * drawable in the item's colour, and measuring forces the height to exactly RealSizes.d40,
 * whatever height the parent allows.
 */
package com.garraria.recycle

import android.content.Context
import android.view.View
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.ui.SpinnerDrawable
import com.garraria.updater.BaseViewItem

internal class UIItemProgress(context: Context) : BaseViewItem<DataItemProgress>(context) {
    private val progressView = View(context)
    init {
        // Clears the will-not-draw flag so this view's own drawing is not skipped.
        setWillNotDraw(false)
        val sizeCentr = RealSizes.d30
        addView(progressView,LPR.create(sizeCentr,sizeCentr).center().get())
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
            RealSizes.d40,MeasureSpec.EXACTLY
        ))
    }

    override fun setData(data: DataItemProgress) {
        // Applied again on every bind, so a reused view takes the colour of its new item.
        SpinnerDrawable.Set(progressView,data.color,RealSizes.d3)
    }
}
