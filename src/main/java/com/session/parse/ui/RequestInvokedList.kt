/*
 * A paged request configured through mutable fields. The URL is a format template filled with
 * limit and offset. The built list, item-view setup and item data binding can each be customised
 * by optional operations, and the last two are handed to UIItemInvoked.
 */
package com.session.parse.ui

import android.content.Context
import androidx.annotation.Keep
import com.session.core.api.BaseRequestLimitOffsetDynamic
import com.session.core.utils.InvokedOperation
import com.garraria.updater.BaseRequestDynamic
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.ListVisualizer

@Keep
class RequestInvokedList : BaseRequestLimitOffsetDynamic(), BaseRequestDynamic.ItemViewProvider {
    var url_: String = ""
    override fun getUrl(limit: Int, offset: Int, vararg args: Any?): String {
        // url_ needs placeholders for limit, then offset, in that order; e.g. "items?l=%d&o=%d"
        // with 10 and 20 gives "items?l=10&o=20".
        return kotlin.String.format(url_, limit, offset)
    }

    var container_: Any? = null
    override fun getContainer(vararg args: Any?): Any? {
        return container_
    }

    var method_: EMethod = EMethod.Get
    override fun getMethod(vararg args: Any?): EMethod {
        return method_
    }

    override fun getList(vararg args: Any?): ArrayList<*> {
        val list = createList("id", args)
        // When funOperationList is null, the list is returned as createList built it.
        funOperationList?.run(list)
        return list
    }

    override fun createItemView(context: Context): ListVisualizer.ListItemView<DataResultDynamic.DataItemDynamic> {
        return UIItemInvoked(context, funOperationInitData, funOperationSetData)
    }

    var limit_: Int = 10
    override val limit: Int get() {
        return limit_
    }


    //region functional
    var funOperationList: InvokedOperation? = null
    var funOperationInitData: InvokedOperation? = null
    var funOperationSetData: InvokedOperation? = null

    //endregion
}
