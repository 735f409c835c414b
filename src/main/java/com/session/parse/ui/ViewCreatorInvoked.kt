/*
 * Item factory for dynamic list rows: each newItem call builds a UIItemInvoked with whichever init
 * and set-data operations are assigned at that moment, so both should be set before rows are
 * created.
 */
package com.session.parse.ui

import android.content.Context
import androidx.annotation.Keep
import com.session.core.utils.InvokedOperation
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer

@Keep
class ViewCreatorInvoked: ListVisualizer.ItemFactory<DataResultDynamic.DataItemDynamic> {

    var funOperationInitData: InvokedOperation? = null
    var funOperationSetData: InvokedOperation? = null

    override fun newItem(context: Context): ListVisualizer.ListItemView<DataResultDynamic.DataItemDynamic> {
        return UIItemInvoked(context, funOperationInitData, funOperationSetData)
    }
}
