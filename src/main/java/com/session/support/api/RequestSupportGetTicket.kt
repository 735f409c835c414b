/*
 * Defines the single-page request that loads one support ticket's messages and returns them sorted
 * by creation date. The URL comes from the TicketParams passed as the first argument. The counters
 * helper reads the same params to look up the support count for that ticket. When fresh data is
 * merged into cached data, the ids of messages not written by the ticket owner are collected from
 * both sides and handed to CheckNewDataHelper before the default merge runs.
 */
package com.session.support.api

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.counters
import com.session.core.utils.CheckNewDataHelper
import com.session.core.utils.Language
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.IListRequest
import com.garraria.updater.Request

object RequestSupportGetTicket : RequestDynamic(), IListRequest {
    init {
        setArrayName("messages", false)
        counters.setupNewDataFinder(this, {
            ICountersHelper.getSupportCount((it.args[0] as SupportApi.TicketParams).ticketId)
        })
    }

    /**
     * For ticket 7, uuid "abc" and language "en", this gives the domain followed by
     * support/ticket/7/abc?lang=en. With no language id, the query is left off.
     */
    fun SupportGetTicket(params: SupportApi.TicketParams) =
        "${CoreConst.Domain()}support/ticket/${params.ticketId}/${params.uuid}${Language.id()?.let { "?lang=$it" } ?: ""}"

    override fun getUrl(vararg args: Any?): String = SupportGetTicket(args[0] as SupportApi.TicketParams)

    override fun getCacheType(): Int = 2
    override fun isNeedSave(vararg args: Any?): Boolean = true
    override fun getContainer(vararg args: Any?): Any? = null

    override fun getMethod(vararg args: Any?): EMethod = EMethod.Get

    override fun getList(vararg args: Any?): ArrayList<*> = createList(
        "id",
        *args
    )

    override fun getUpdateArgs(vararg args: Any?): Array<out Any?> = arrayOf(*args)

    override fun getDownUpdateArgs(vararg args: Any?): Array<out Any?> = EmptyArgs

    override fun getDomainArgsCount(): Int = 1

    override fun hasMore(vararg args: Any?): Boolean = false

    override fun onMerge(
        oldData: DataResultDynamic,
        r: Request.Response<DataResultDynamic>
    ): DataResultDynamic {
        val old = ArrayList<Int>()
        val new = ArrayList<Int>()
        // A missing is_by_ticket_owner counts as true, so such messages are left out of both
        // lists, as are messages without an id.
        oldData.itterate("messages") { data, index ->
            if (!data.getBoolean(true, "is_by_ticket_owner"))
            data.getInteger(null, "id")?.let { old.add(it) }
            false
        }
        r.data.itterate("messages") { data, index ->
            if (!data.getBoolean(true, "is_by_ticket_owner"))
            data.getInteger(null, "id")?.let { new.add(it) }
            false
        }
        CheckNewDataHelper.checkNew(4, old, new) { it }
        return super.onMerge(oldData, r)
    }

    override fun sendSync(vararg args: Any?): DataResultDynamic {
        return super.sendSync(*args).apply {
            // Sorting runs on every synchronous send after the data comes back, so callers get the
            // messages ordered by create_date.
            sort(
                DataResultDynamic.DateItemComparator(
                    false,
                    "yyyy-MM-dd'T'HH:mm:ssZ",
                    "create_date"
                ),
                "messages"
            )
        }
    }
}
