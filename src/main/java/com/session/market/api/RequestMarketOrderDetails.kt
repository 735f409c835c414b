/*
 * Concrete order-details request: a GET to market/{args[0]}/orders/{args[1]} that is not saved,
 * builds its rows with RequestMarketOrder.getList and shows a single no-data row when that list is
 * empty.
 */
package com.session.market.api

import com.session.core.CoreConst
import com.session.core.data.DataItemNoDataFix
import com.session.core.extensions.str
import com.session.core.interfaces.getCounters
import com.garraria.updater.EMethod
import com.garraria.updater.Request
import com.garraria.updater.getLastErrorStringForDomain

object RequestMarketOrderDetails : RequestMarketOrder() {
    init {
        // Registers a counters reader for change_order_status_count keyed by args[1], the order
        // segment of the URL.
        getCounters().setupNewDataReader(this, "change_order_status_count") { it.args[1] as Int }
    }

    override fun getDownUpdateArgs(vararg args: Any?) = Request.EmptyArgs

    override fun getUpdateArgs(vararg args: Any?): Array<out Any?> {
        return arrayOf(*args)
    }

    override fun getContainer(vararg args: Any?): Any? {
        return null
    }

    override fun getList(vararg args: Any?): ArrayList<Any> {
        val items = super.getList(*args)

        if (items.isEmpty()) {
            // The last error recorded for this request's domain args is preferred over the generic
            // no_data text.
            val errorText = getLastErrorStringForDomain(*args) ?: "no_data".str
            items.add(DataItemNoDataFix(errorText))
        }

        return items
    }

    override fun getMethod(vararg args: Any?): EMethod {
        return EMethod.Get
    }

    override fun isNeedSave(vararg args: Any?): Boolean {
        return false
    }

    override fun getUrl(vararg args: Any?): String {
        return CoreConst.Domain() + "market/${args[0]}/orders/${args[1]}"
    }

    /**
     * Matches the two args used in the URL.
     */
    override fun getDomainArgsCount(): Int {
        return 2
    }

    override fun getCacheType(): Int {
        return 2
    }

    override fun hasMore(vararg args: Any?): Boolean {
        return false
    }
}
