package com.session.add_receipt

import android.content.Context
import com.session.core.utils.PaintsSessia
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

/**
 * A store row of the market selection: the demo image and text views, filled by the subclass from
 * the row's data.
 */
abstract class BaseUIItemStoreSelector(context: Context) : BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {

    init {
        PaintsSessia.SetBlack(textViewDemo, 16)
    }

    abstract fun setTextAndImage(data: DataResultDynamic.DataItemDynamic)

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        setTextAndImage(data)
    }
}
