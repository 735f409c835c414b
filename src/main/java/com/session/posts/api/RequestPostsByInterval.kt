/*
 * Requests calendar posts between two times, building the URL either from Date values, which get
 * formatted and URL-encoded, or from strings inserted as they are.
 */
package com.session.posts.api

import com.session.core.CoreConst
import com.session.core.utils.DateFormats
import java.net.URLEncoder
import java.util.Date

/**
 * Both key lambdas ignore the response and always return the same fixed key.
 */
class RequestPostsByInterval : BaseRequestPosts("PostsByInterval",
        { response -> "calendar_posts_count" },
        { response -> "calendar_post_comments_count" }) {

    init {
        customSaving = false
    }

    // The returned strings are already encoded, so getUrl sends them through Posts2, which does
    // not encode them a second time.
    fun Args(date1: Date, date2: Date): Array<Any?> {
        return arrayOf(
                URLEncoder.encode(DateFormats.formatTime(date1)),
                URLEncoder.encode(DateFormats.formatTime(date2))
        )
    }

    fun Args(date1: String, date2: String): Array<Any> {
        return arrayOf(date1, date2)
    }

    // A String first argument selects Posts2 and assumes the second argument is a String too;
    // otherwise both must be Date, or the casts throw.
    override fun getUrl(offset: Int, limit: Int, vararg args: Any?): String {
        val startStr = args[0] as? String
        if (startStr != null)
            return Posts2(startStr, args[1] as String)
        return Posts(args[0] as Date, args[1] as Date)
    }

    override fun getDomainArgsCount(): Int {
        return 2
    }

    companion object {
        internal fun Posts(startDate: Date, endDate: Date): String {
            return CoreConst.Domain() + "community/calendar/posts?comment_limit=0" +
                    "&from=" + URLEncoder.encode(DateFormats.formatTime(startDate)) +
                    "&to=" + URLEncoder.encode(DateFormats.formatTime(endDate))
        }

        internal fun Posts2(startDate: String, endDate: String): String {
            return CoreConst.Domain() + "community/calendar/posts?comment_limit=0" +
                    "&from=" + startDate +
                    "&to=" + endDate
        }
    }
}
