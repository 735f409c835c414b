/*
 * A list item view whose setup, data binding and measuring are supplied as optional operations.
 * funInit runs once in the constructor, funSetData runs on each setData call, and funCalcMeasure
 * runs before each measure, where it may set height_ to fix the item height.
 */
package com.session.parse.ui

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import com.session.core.utils.InvokedOperation
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic

@Keep
class UIItemInvoked(context: Context, funInit: InvokedOperation?, funSetData: InvokedOperation?) :
    BaseViewItem<DataItemDynamic>(context) {
    var funInit: InvokedOperation? = null
    var funSetData: InvokedOperation? = null

    init {
        this.funInit = funInit
        this.funSetData = funSetData
        funInit?.run(this)
    }

    var height_: Int? = null
    var heightParent: Int = 0
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (heightParent == 0)
            // The grandparent's measured height is cached on the first measure; a zero result is
            // read again on the next measure.
            heightParent = (parent.parent as View).measuredHeight
        funCalcMeasure?.run(this)

        val fixedHeight = height_
        if (fixedHeight != null) {
            super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY)
            )
        } else super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    var funCalcMeasure: InvokedOperation? = null

    override fun setData(data: DataItemDynamic) {
        funSetData?.run(this, data)
        // Without a data operation, the item falls back to the data's toString text.
        if (funSetData == null) textViewDemo.text = data.toString()
    }
}
