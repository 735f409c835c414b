/*
 * Shows a two-option gender segment in a list row of fixed height and writes the chosen option
 * straight back into the bound DataItemGender. Each setData call rebuilds the segment from the
 * item's boolean, and the selection callback sets that same boolean, so the row reads and writes
 * one shared item.
 */
package com.session.account.data.edit

import android.content.Context
import android.widget.RelativeLayout
import com.session.core.data.DataItemSegment
import com.session.core.data.ISelectSegment
import com.session.core.ui.UIItemSegment
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.shorts.LPR
import com.garraria.updater.ListVisualizer

class UIItemGender(context: Context) : RelativeLayout(context), ListVisualizer.ListItemView<DataItemGender> {


    private lateinit var data: DataItemGender
    private val segment = UIItemSegment(context)


    init {
        addView(segment, LPR.createMW().centerV().get())

    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(RealSizes.d50, MeasureSpec.EXACTLY))
    }


    override fun setData(pos: Int, date: DataItemGender) {
        this.data = date

        val male = ScreenUtils.getStr("male")
        val female = ScreenUtils.getStr("female")



            // Index 0 is male, so value true selects the first half and false the second; each
            // half gets an equal weight of 0.5.
            segment.setData(0, DataItemSegment(arrayOf(male, female), floatArrayOf(0.5f, 0.5f), booleanArrayOf(data.value, !data.value), false,
                    object : ISelectSegment{
                        override fun onSelect(index: Int, select: Boolean, obj: DataItemSegment) {
                                data.value = index == 0
                        }

                    }).apply { isAccentColors = true })
    }

}
