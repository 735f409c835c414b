/*
 * Shows one dynamic data item as a round avatar centred in a square cell of fixed size. The image
 * view is added once at construction, and each setData call fills it again. onMeasure forces the
 * width to the same constant that sizes the image.
 */
package com.session.chat.ui

import android.content.Context
import com.session.core.ui.UICircleImage
import com.session.core.ui.shell.IKeyboardCloserExcludeView
import com.session.core.utils.BitmapHelper
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.string

class UIItemSelectedAccountDynamic(context: Context) :
    BaseViewItem<DataResultDynamic.DataItemDynamic>(context),
    IKeyboardCloserExcludeView {

    private val image = UICircleImage(context)

    init {
        // The avatar is the cell size minus d5 on each axis, so a small margin stays around it.
        addView(image, LPR.create(Height - RealSizes.d5, Height - RealSizes.d5).center().get())
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width is always exactly Height, and the parent's height spec passes through
        // unchanged.
        super.onMeasure(MeasureSpec.makeMeasureSpec(Height, MeasureSpec.EXACTLY), heightMeasureSpec)
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        // When a key is missing, "fio" is used in place of "name" and "photo_file_name" in place
        // of "photo".
        BitmapHelper.Load(image, data.string("name") ?: data.string("fio"), data.string("surname"), data.string("photo") ?: data.string("photo_file_name"))
    }

    override fun isExcluded(): Boolean = true

    companion object {
        private val Height = RealSizes.d50
    }
}
