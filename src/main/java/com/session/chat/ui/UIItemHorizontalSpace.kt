/*
 * Spacer view bound to HorizontalSpaceData: the data's height value is applied as an exact width,
 * the parent's height spec passes through, and the background comes from the data color or else
 * ColorBackground.
 */
package com.session.chat.ui

import android.content.Context
import android.view.View
import com.session.chat.data.HorizontalSpaceData
import com.garraria.updater.ListVisualizer.DataBinder

class UIItemHorizontalSpace(context: Context) :View(context),DataBinder<HorizontalSpaceData> {
    internal var data: HorizontalSpaceData?=null
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Before setData runs, data is null and the width measures as zero.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(data?.height ?:0, View.MeasureSpec.EXACTLY),heightMeasureSpec)
    }
    override fun setData(position: Int, data: HorizontalSpaceData) {
        this.data=data
        setBackgroundColor(data.color?:ColorBackground)
    }
    companion object{
        private val ColorBackground=0xFFFFFF
    }
}
