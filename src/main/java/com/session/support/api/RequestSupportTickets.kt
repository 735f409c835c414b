/*
 * Fetches the user's support tickets as one saved, unpaged list addressed by the generated user
 * id, optionally narrowed by a search query passed as the first argument. The init block names the
 * JSON array that holds tickets and feeds each ticket's new_count into the support counters.
 * getList turns the stored response into rows and adds a no-data row when saved data exists but is
 * empty. On every unfiltered merge, onMerge compares the ids of non-owner messages before and
 * after, and setSkipTicketId excludes one ticket from that comparison once.
 */
package com.session.support.api

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.session.core.data.DataItemNoDataFix
import com.session.core.extensions.getStr
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.getCounters
import com.session.core.utils.CheckNewDataHelper
import com.session.core.utils.Language
import com.session.support.SupportHelper
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.IListRequest
import com.garraria.updater.Request
import com.garraria.updater.int_
import java.net.URLEncoder

object RequestSupportTickets :     RequestDynamic(),
                                   IListRequest {

    // Ignore notify the last ticket
    private var skipTicketId: Int? = null

    /**
     * The lang parameter is added only when Language.id() is non-null, and q only when a query is
     * given, encoded as UTF-8, so "help me" becomes q=help+me.
     */
    private fun SupportTicketsGet(userId:String, query: String?) = CoreConst.Domain() + "support/ticket/$userId?" + (Language.id()?.let { "lang=${it}" } ?: "") + (query?.let { "&q=${URLEncoder.encode(it, "UTF-8")}" } ?: "")

    init{
        setArrayName("items", true)

        // Each ticket's id, or 0 when it is missing, selects its support counter, and that counter
        // takes the ticket's new_count.
        getCounters().setupSubsetCountersUpdater(this, { item -> ICountersHelper.getSupportCount(int_(item, "id") ?: 0) }, { int_(it, "new_count") })
    }

    override fun getMethod(vararg args: Any?) = EMethod.Get
    /**
     * Only a String first argument is used as the query; anything else gives the unfiltered list.
     */
    override fun getUrl(vararg args: Any?) = SupportTicketsGet(SupportHelper.generatedUserId, args.getOrNull(0) as? String)

    override fun isNeedSave(vararg args: Any?) = true
    override fun getCacheType(): Int = 2

    override fun getContainer(vararg args: Any?): Any?  = null
    override fun getDownUpdateArgs(vararg args: Any?) = Request.EmptyArgs
    override fun getUpdateArgs(vararg args: Any?) = Request.EmptyArgs

    override fun getDomainArgsCount() = 1
    override fun hasMore(vararg args: Any?) = false

    override fun getList(vararg args: Any?): ArrayList<*> {
        val list = ArrayList<Any?>().apply {
            addAll(createList("id", *args))

            // The placeholder needs saved data, so an empty list before anything has been saved
            // stays empty.
            if(isEmpty() && hasCache(*args))
                add(DataItemNoDataFix(getStr("no_data")))
        }

        return list
    }

    /**
     * Wraps the query as the single argument that getUrl reads and onMerge checks.
     */
    fun Args(q: String?) = Request.Args(q as Any?)

    fun setSkipTicketId(ticketId: Int) {
        skipTicketId = ticketId
    }

    override fun onMerge(oldData: DataResultDynamic, r: Request.Response<DataResultDynamic>): DataResultDynamic {
        // Search results are not compared, so filtering never affects new-message detection.
        if(r.args.getOrNull(0) == null){
            val idsOld = ArrayList<Int>(); val idsNew = ArrayList<Int>()
            var isSkipTicket = false

            // The item callback records whether this ticket's id equals skipTicketId, and the
            // messages callback reads that flag; a message without is_by_ticket_owner defaults to
            // true and is not collected.
            oldData.itterate("items", { last_message, _ ->
                isSkipTicket = skipTicketId == last_message.getInteger(null, "id")
                true
            }, "messages", { item, stop ->
                if(!isSkipTicket && !item.getBoolean(true, "is_by_ticket_owner"))
                    item.getInteger(null, "id")?.also { idsOld.add(it) }
                false
            })

            r.data.itterate("items", { last_message, _ ->
                isSkipTicket = skipTicketId == last_message.getInteger(null, "id")
                true
            }, "messages", { item, stop ->
                if(!isSkipTicket && !item.getBoolean(true, "is_by_ticket_owner"))
                    item.getInteger(null, "id")?.also { idsNew.add(it) }
                false
            })

            // Cleared after one comparison, so setSkipTicketId(7) hides ticket 7 from this merge
            // only.
            skipTicketId = null

            CheckNewDataHelper.checkNew(4, idsOld, idsNew){ it }
        }

        // The base merge always runs, whatever the id comparison finds.
        return super.onMerge(oldData, r)
    }
}
