/*
 * Spacer row view: setData picks the item's color or the default color and requests a layout, and
 * onMeasure then forces the height to the item's height.
 */
package com.garraria.recycle

import android.content.Context
import com.garraria.updater.BaseViewItem

class UIItemSpace(context: Context): BaseViewItem<DataItemSpace>(context) {
    init {
        setBackgroundColor(ColorBackground)
    }

    override fun setData(data: DataItemSpace) {
        if (data.color != null){
            setBackgroundColor(data.color!!)
        }else{
            setBackgroundColor(ColorBackground)
        }
        requestLayout()
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is forced to exactly data.height pixels. The width follows the parent.
        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(currentDataRaw?.height ?: 0,MeasureSpec.EXACTLY))
    }
    companion object{
        /**
         * 0xFFFFFF has a zero alpha byte, so the default background is fully transparent.
         */
        private var ColorBackground = 0xFFFFFF
    }
}
