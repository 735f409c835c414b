/*
 * Builds an admin screen that lists recent server error records. On start it fetches every schema
 * class whose name begins with "Error", then requests the first rows of each table with at most
 * three requests pending at once, posting an ok or error line per table to a status list shown on
 * top. Rows dated today or yesterday are tagged with their table, deduplicated by a prefix of
 * their text, sorted newest first, and then replace the status list with formatted entries.
 */
package com.session.parse.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import com.session.core.extensions.hideProgress
import com.session.core.extensions.sendAsync
import com.session.core.extensions.showProgress
import com.session.core.extensions.withMaxLength
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.setDefaultFilter
import com.session.core.utils.medium
import com.session.parse.Parse
import com.session.parse.api.RequestParseLimitOffsetDynamic
import com.garraria.TimeUtils
import com.garraria.chars
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request
import com.garraria.updater.list
import com.garraria.updater.string
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashSet
import java.util.concurrent.TimeUnit

@SuppressLint("SimpleDateFormat")
class UIScreenAdminIssues(context: Context) : BaseScreen(context), IScreenFilter {

    /**
     * Blocking network call, so it is run on the IO dispatcher. It reads the schemas endpoint with
     * the master key; a null body gives an empty list, while a missing "results" array throws,
     * which the caller's runCatching turns into the error row.
     */
    fun getErrorTables(): List<String> {
        val result =
            OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
                .newCall(
                    okhttp3.Request.Builder()
                        .url(Parse.serverUrl + "schemas")
                        .header("X-Parse-Application-Id", Parse.applicationId)

                        .header("X-Parse-Master-Key", Parse.masterKey)
                        .build(),
                ).execute()

        val list = ArrayList<String>()
        result.body?.string()?.let { JSONObject(it).getJSONArray("results") }?.let { array ->
            (0 until array.length()).forEach { i ->
                array
                    .getJSONObject(i)
                    .getString("className")
                    .takeIf {
                        it.startsWith("Error")
                    }?.let {
                        list.add(it)
                    }
            }
        }

        // Sorted alphabetically, so tables are requested and reported in name order.
        return list.apply { sort() }
    }

    override fun getPlaceholder(): CharSequence? =
        null

    override fun getInAppUrl(): String =
        "/admin/issues"

    override fun setFilter(filter: String?) {
        setDefaultFilter(getUIRecycle(), filter)
    }

    override fun getTitle(): CharSequence? = "Issues"

    init {
        launch {
            getUIRecycle().setEnabled(false)
            showProgress()
            // Days are formatted as plain date strings so item "time" fields can be matched by
            // prefix below; yesterday is now minus one day in milliseconds.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd")
            val today = dateFormat.format(TimeUtils.getNow())
            val yesterday = dateFormat.format(Date(TimeUtils.getNowLong() - TimeUtils.dayInMilliseconds))
            val uniqueKeys = HashSet<String>()
            val all = mutableListOf<DataResultDynamic.DataItemDynamic>()
            // Doubles as a progress log: the placeholder row is shown at once, and each later
            // status line is inserted at index 0 so the newest appears on top.
            val tableNames = java.util.ArrayList<String>().apply { add("Load tables") }
            getUIRecycle().setAdapter(tableNames)
            val tables =
                withContext(Dispatchers.IO) {
                    runCatching { getErrorTables() }
                }.getOrElse {
                    // no table list (a network error, or an answer without results): shown in the list, not thrown
                    tableNames.add(0, "Load tables error")
                    getUIRecycle().setAdapter(tableNames)
                    hideProgress()
                    return@launch
                }
            val working = mutableListOf<Pair<String, Deferred<Request.Response<DataResultDynamic>>>>()

            // Keeps at most three requests pending; after the last table, waits for all of them
            for (tableName in tables) {
                val isLast = tables.last() == tableName
                val request = RequestParseLimitOffsetDynamic(tableName, 20)
                working.add(Pair(tableName, request.sendAsync()))
                // Example with five tables: adding the fourth makes four pending, so the oldest is
                // awaited and removed; after the fifth, isLast drains all four remaining in the
                // order they were sent.
                while (working.size > 3 || (isLast && working.isNotEmpty())) {
                    val pair = working.first()
                    val response = pair.second.await()
                    tableNames.add(0, "${pair.first} ${if (response.isOk) "ok" else "error"}")
                    getUIRecycle().setAdapter(tableNames)
                    getUIRecycle().scrollToTop(false)
                    // Keeps only items whose time starts with today's or yesterday's date, tags
                    // each with its table name under "table", and drops any whose key was already
                    // seen in this or an earlier table.
                    response.data?.list("items")?.let {
                        it
                            .filter { item -> item.string("time")?.let { time -> time.startsWith(today) || time.startsWith(yesterday) } ?: false }
                            .onEach { item -> item.setString(pair.first, "table") }
                            .filter { item -> uniqueKeys.add(getKey(item)) }
                            .let { all.addAll(it) }
                    }
                    working.remove(pair)
                }
            }

            // Newest first, parsing "time" with a pattern that ends in a numeric zone offset.
            all.sortByDescending { it.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "time").time }
            getUIRecycle().setAdapter(
                all.map { item ->
                    val table = item.string("table")
                    // ErrorScripts rows show segment first and text on the last line, other tables
                    // the reverse; the last line is prefixed with "segment: " in both cases.
                    val keys =
                        when (table) {
                            "ErrorScripts" -> Pair("segment", "text")
                            else -> Pair("text", "segment")
                        }
                    medium(chars().color(Color.BLACK)).text(table).text(" ").text(item.string("url"))
                        .line()
                        .text(item.string("ua"))
                        .line()
                        .text(item.string("member_id"))
                        .line()
                        .typeface(null)
                        .text(item.string("time"))
                        .line()
                        .text(item.string("stacktrace")?.let { text -> "$text\n" })
                        .text(item.string(keys.first)?.withMaxLength(1000))
                        .line()
                        .text(item.string(keys.second)?.withMaxLength(1000)?.let { text -> "segment: $text" })
                },
            )

            hideProgress()
        }
    }

    /**
     * Dedup key is the first half of the text, capped at 40 characters: 30 characters give the
     * first 15, 200 give the first 40, and a missing text gives an empty key.
     */
    private fun getKey(item: DataResultDynamic): String {
        val text = item.string("text") ?: ""
        val half = minOf(text.length / 2, 40)
        return text.substring(0, half)
    }
}
