/*
 * Fetches the events that fall between two dates and turns the cached result into a display list.
 * Callers build the two arguments with one of the Args helpers: either URL-encoded formatted dates
 * or strings passed through unchanged. sendSync picks the matching getUrl overload by the type of
 * the first argument and requests only the first page of at most limit items. Before parsing, the
 * raw body is wrapped under an "events" key. getList reads the same arguments back to build a
 * month title, then adds the cached events or a no-data item.
 */
package com.session.tasks.api

import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.api.RequestUtil
import com.session.core.data.DataItemNoDataFix
import com.session.core.data.DataItemTitle
import com.session.core.utils.DateFormats
import com.session.tasks.data.DataResultEvents
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.updater.EMethod
import com.garraria.updater.IListRequest
import com.garraria.updater.Request
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date

object RequestEventsByInterval : Request<DataResultEvents>(DataResultEvents::class.java, "EventsByInterval"),
    IListRequest {
    /**
     * Page size for every request; since hasMore returns false, only offset 0 is ever fetched.
     */
    private const val limit = 20

    override fun isPrefetchable(): Boolean {
        return false
    }

    /**
     * Each date is formatted with DateFormats.formatTime and URL-encoded, so the values can go
     * into the query string as they stand; getList decodes args[0] back before parsing it.
     */
    fun Args(date1: Date, date2: Date): Array<Any> {
        return arrayOf(URLEncoder.encode(DateFormats.formatTime(date1)), URLEncoder.encode(DateFormats.formatTime(date2)))
    }

    fun Args(date1: String, date2: String): Array<Any> {
        return arrayOf(date1, date2)
    }

    override fun getUpdateArgs(vararg args: Any): Array<Any> {
        return Request.Args(*args)
    }

    override fun getDownUpdateArgs(vararg args: Any): Array<Any> {
        return Request.Args()
    }

    override fun hasMore(vararg args: Any): Boolean {
        return false
    }

    override fun isNeedSave(vararg args: Any): Boolean {
        return false
    }

    override fun getCacheType(): Int {
        return 2
    }

    override fun getDomainArgsCount(): Int {
        return 2
    }

    /**
     * An OK HTTP reply whose events list did not parse still counts as a failure.
     */
    override fun isSuccess(result: Request.Response<DataResultEvents>): Boolean {
        return result.data.isHttpOk() && result.data.events != null
    }

    // Open events are requested without paging, closed ones with the default page
    fun getUrl(isOpen: Boolean): String {
        return CoreConst.Domain() + "events?event[is_open]=" +
                (if (isOpen) "1" else "0&event[limit]=$limit&event[offset]=0")
    }

    /**
     * This overload encodes the formatted dates itself, while the String overload below inserts
     * its values verbatim.
     */
    fun getUrl(date1: Date, date2: Date, limit: Int, offset: Int): String {
        return CoreConst.Domain() + "events?event[date_from]=" +
                URLEncoder.encode(DateFormats.formatTime(date1)) + "&event[date_to]=" +
                URLEncoder.encode(DateFormats.formatTime(date2)) + "&event[limit]=" +
                limit + "&event[offset]=" + offset
    }

    @Throws(InterruptedException::class)
    override fun sendSync(vararg args: Any): DataResultEvents? {
        var url: String? = null
        // A String first argument selects the String overload, so args[1] must also be a String;
        // otherwise both are cast to Date, and any other type throws ClassCastException.
        val arg0 = args[0]
        if (arg0 is String) {
            url = getUrl(arg0, args[1] as String, limit, 0)
        }
        if (url == null) {
            url = getUrl(args[0] as Date, args[1] as Date, limit, 0)
        }
        // The lambda wraps the raw body o as {"events":o}, so it parses into the events field of
        // DataResultEvents.
        return RequestUtil.Load(this::class.java.simpleName, DataResultEvents::class.java, url,
            EMethod.Get, null, false, { o -> "{ \"events\":$o}" }, null,
            Core.token.get(), false)
    }

    override fun getList(vararg args: Any): ArrayList<Any> {
        val result = ArrayList<Any>()
        // "LLLL" is the standalone month name in the default locale, so the title is the month
        // name followed by the four-digit year.
        val fullDateFormat = SimpleDateFormat("LLLL yyyy")
        // args[0] is a Date or, as both Args helpers give it, an encoded date string; the title is
        // its standalone month name and year.
        val date1 = args[0] as? Date ?: DateFormats.Time.parse(URLDecoder.decode(args[0] as String, "UTF-8"))
        result.add(DataItemTitle(fullDateFormat.format(date1)))
        // With no cached data only the title is returned; an empty events list adds the no-data
        // item after it instead.
        val data = getCacheData(*args)
        data?.events?.let {
            if (it.isNotEmpty()) {
                result.addAll(it)
            } else {
                result.add(DataItemNoDataFix(ScreenUtils.getStr("no_data"), true, RealSizes.d40))
            }
        }
        return result
    }

    /**
     * The strings are inserted without encoding, so they must already be URL-encoded, as
     * Args(Date, Date) produces.
     */
    fun getUrl(date1: String, date2: String, limit: Int, offset: Int): String {
        return (CoreConst.Domain() + "events?event[date_from]=" + date1 +
                "&event[date_to]=" + date2 +
                "&event[limit]=" + limit +
                "&event[offset]=" + offset)
    }
}
