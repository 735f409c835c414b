/*
 * Runs a paged GET search of accounts for sales by a text query, with UIItemFilterAccountDynamic
 * as the row view. The base class drives paging and supplies start and limit to getUrl, with 20
 * results per page.
 */
package com.session.market.api

import android.content.Context
import java.net.URLEncoder
import com.session.core.CoreConst
import com.session.core.api.BaseRequestLimitOffsetDynamic
import com.session.market.ui.tunnel.bonus.UIItemFilterAccountDynamic
import com.garraria.updater.BaseRequestDynamic
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.ListVisualizer

object RequestFilterAccountsForSales : BaseRequestLimitOffsetDynamic(), BaseRequestDynamic.ItemViewProvider {

    override fun getCacheType(): Int
        = 2

    override fun getDomainArgsCount(): Int = 1


    override fun getUrl(start: Int, limit: Int, vararg args: Any?): String {
        // The first argument is the query; if it is missing or not a String, q is sent empty, and
        // it is UTF-8 URL-encoded.
        return CoreConst.Domain() + "filters/accounts-for-sales?start=$start&results=$limit&q=" + URLEncoder.encode((args.getOrNull(0) as? String) ?: "", "UTF-8")
    }

    override fun getContainer(vararg args: Any?): Any? {
        return null
    }

    override fun getMethod(vararg args: Any?): EMethod {
        return EMethod.Get
    }

    override val limit: Int get() {
        return 20
    }

    override fun getList(vararg args: Any?): ArrayList<Any> {
        // List items are built from the response keyed by their "id" field.
        return createList("id", *args)
    }

    override fun createItemView(context: Context): ListVisualizer.ListItemView<DataResultDynamic.DataItemDynamic> {
        return UIItemFilterAccountDynamic(context)
    }


    init {
        // The response array is read under the name "item", and index storing is turned off only
        // when multiStorage is not null.
        setArrayName("item", true)
        multiStorage?.indexes?.setNoStoring(true)
    }

}
