/*
 * A city row of fixed RealSizes.d50 height bound from a dynamic data item. Unlike the plain city
 * row, it registers no click listener and only stores the item before showing its name.
 */
package com.session.core.ui

import android.content.Context
import com.garraria.RealSizes
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer

class UIItemDynamicCity(context: Context) : UIItemPickPhoto(context), ListVisualizer.DataBinder<DataResultDynamic.DataItemDynamic> {

    /**
     * Holds the last bound item. It is replaced on each setData call and is visible within the
     * module.
     */
    internal lateinit var data: DataResultDynamic.DataItemDynamic

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(RealSizes.d50, MeasureSpec.EXACTLY))
    }

    override fun setData(position: Int, data: DataResultDynamic.DataItemDynamic) {

        this.data = data

        setData(data.getString(data.getString("", "ru_name"), "name"))

    }

}
