/*
 * Searches accounts by name in pages of 20, reading results from the "item" array of each reply.
 * The base limit/offset class supplies the offset and limit to getUrl, which adds the optional
 * query to a GET URL. getList builds rows keyed by "id" from the cache, and createItemView
 * supplies the view for each row.
 */
package com.session.reports.api

import android.content.Context
import java.net.URLEncoder
import com.session.core.CoreConst
import com.session.core.api.BaseRequestLimitOffsetDynamic
import com.session.core.data.DataItemNoDataFix
import com.session.core.extensions.getStr
import com.session.reports.ui.UIItemFilterAccountDynamic
import com.garraria.updater.BaseRequestDynamic
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.ListVisualizer

object RequestFilterByName : BaseRequestLimitOffsetDynamic(), BaseRequestDynamic.ItemViewProvider {
    init {
        setArrayName("item", true)
        // The ?. calls skip this step when multiStorage or its indexes are null.
        multiStorage?.indexes?.noStoring = true
    }

    override fun getCacheType(): Int {
        return 2
    }

    fun FiltersByName(q: String?, index: Int, limit: Int): String {
        // The query is URL-encoded as UTF-8 and omitted when null; for example q "a b" at index 0
        // gives start=0&results=20&q=a+b.
        return CoreConst.Domain() + "filters/accounts-by-name?start=$index&results=$limit" + if (q == null) "" else "&q=" + URLEncoder.encode(q, "UTF-8")
    }

    override fun getMethod(vararg values: Any?): EMethod {
        return EMethod.Get
    }

    override val limit: Int
        get() = 20

    override fun getDomainArgsCount(): Int {
        return 1
    }

    override fun getUrl(index: Int, limit: Int, vararg values: Any?): String {
        return FiltersByName(values.getOrNull(0) as? String, index, limit)
    }

    override fun getList(vararg values: Any?): ArrayList<*> {
        val list = createList("id", *values)
        // The "nothing found" row is added only once a cached result exists, so before the first
        // load the list stays empty.
        if (list.isEmpty() && hasCache(*values)) {
            list.add(DataItemNoDataFix(getStr("nothing_found")))
        }
        return list
    }

    override fun createItemView(context: Context): ListVisualizer.ListItemView<DataItemDynamic> {
        return UIItemFilterAccountDynamic(context)
    }

    override fun getContainer(vararg values: Any?): Any? {
        return null
    }
}
