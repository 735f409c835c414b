/*
 * Draws a DataItemHorizontalSpace row: it paints the item's colour, or the default background when
 * the colour is null, and forces the measured width to the item's width while keeping the parent's
 * height spec.
 */
package com.garraria.recycle

import android.content.Context
import com.garraria.updater.BaseViewItem

internal class UIItemHorizontalSpace(context: Context): BaseViewItem<DataItemHorizontalSpace>(context) {
    init {
        setBackgroundColor(ColorBackground)
    }

    override fun setData(data: DataItemHorizontalSpace) {
        if (data.color != null){
            setBackgroundColor(data.color!!)
        }else{
            setBackgroundColor(ColorBackground)
        }
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // getData() must already hold an item when measuring starts.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(getData().width,MeasureSpec.EXACTLY),
            heightMeasureSpec)
    }
    companion object{
        /**
         * As an ARGB colour int this has alpha 0, so the default background is transparent.
         */
        private var ColorBackground = 0xFFFFFF
    }
}
