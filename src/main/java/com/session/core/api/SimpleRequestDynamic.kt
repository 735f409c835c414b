/*
 * Describes one HTTP request whose URL and JSON container templates are filled from call
 * arguments. List work such as paging arguments, merging, storage setup and URL adjustment goes to
 * a pluggable IListColbaser, which is linked back to the request on construction. getUrl fills %N
 * placeholders with URL-encoded values and prefixes relative paths with CoreConst.Domain(), and
 * getContainer fills a JSON template the same way. Responses pass through isSuccess and sendSync,
 * where the has4xxfix flags let chosen error codes count as success with an emptied item array.
 */
package com.session.core.api

import com.session.core.CoreConst
import com.session.core.data.DataItemNoDataFix
import com.session.core.extensions.getStr
import com.session.core.utils.DateFormats
import com.garraria.jsonobj.JSONArray
import com.garraria.setting.SettingHelper
import com.garraria.setting.SettingHelper.CacheType
import com.garraria.strings.TextUtils2
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.IListRequest
import com.garraria.updater.Request
import java.net.URLEncoder
import java.util.Date
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.math.max

open class SimpleRequestDynamic(
        name: String,
        val url: String,
        var domain: Int? = 0,
        var needSave: Boolean = false,
        var method: EMethod = EMethod.Get,
        var container: Any? = null,
        var listColbaser: IListColbaser = SimpleListColbaser(),
        private var isPersistent: Boolean = false,
        var timeout: Int? = null,
        private var hasToken: Boolean? = null,
) : RequestDynamic(name), IListRequest {

    // Substitutes %N placeholders with URL-encoded arguments; a missing argument drops its query parameter.
    private fun replaceArgs(raw: String, vararg args: Any?): String {
        val patt = Pattern.compile("%\\d+")
        val matcher: Matcher = patt.matcher(raw)
        var max = -1
        // The first pass only finds the highest placeholder index, so every index from 0 up to it
        // is processed even if some are absent.
        while (matcher.find()) {
            val id = matcher.group(0)
            val idx = id.substring(1).toInt()
            max = max(max, idx)
        }
        if (max == -1) return raw
        var result = raw
        for (i in 0..max) {
            // The lookahead keeps %1 from matching inside %10; wrapping in angle brackets keeps
            // %XX sequences from URLEncoder output from being read as placeholders later.
            result = result.replace("%$i(?!\\d)".toRegex(), "<%$i>")
        }
        var replaced = false
        for (i in 0..max) {
            val idx = "<%$i>"
            val repl = args.getOrNull(i)?.let {
                if (it is AsIsArg)
                    it.value
                else
                    URLEncoder.encode(it.toString())
            }
            if (repl != null) {
                result = result.replace(idx, repl)
            } else {
                // Example: "list?id=<%0>&page=<%1>" with args ("a b") gives "list?id=a+b", because
                // the null %1 removes "&page=<%1>"; a placeholder not written as key=value becomes
                // the text "null".
                val res = result.replace("&*\\w*=$idx".toRegex(), "")
                if (res == result)
                    result = result.replace(idx.toRegex(), "null")
                else
                    result = res
                replaced = true
            }
        }
        if (replaced) {
            // Tidies a query left as "?&x=1" or a bare trailing "?" after parameters were dropped.
            result = result.replace("\\?&+".toRegex(), "?")
            result = result.replace("\\?$".toRegex(), "")
        }
        return result
    }

    // Substitutes %N placeholders in a JSON template; a missing argument removes its key or element.
    private fun replaceSmartArgs(rawi: String, vararg args: Any?): String {
        var result = rawi
        val patt = Pattern.compile("%\\d+")
        val matcher: Matcher = patt.matcher(rawi)
        var max = -1
        while (matcher.find()) {
            val id = matcher.group(0)
            val idx = id.substring(1).toInt()
            // A template that is exactly one placeholder returns the raw argument text, or "" when
            // it is missing, with no JSON quoting.
            if (id == rawi) {
                result = args.getOrNull(idx)?.toString() ?: ""
                return result
            }
            max = max(max,idx)
        }
        if (max==-1) return rawi
        var replaced = false
        for (i in 0..max) {
            val idx = "%$i"
            val repl = args.getOrNull(i)?.let {
                if (it is Iterable<*>)
                    // Lists and arrays become JSON arrays, with string elements quoted and
                    // escaped.
                    return@let it.joinToString(",", "[", "]") { _it -> if (_it is CharSequence) "\"" + toJSONString(_it.toString()) + "\"" else _it.toString() }
                if (it is Array<*>)
                    return@let it.joinToString(",", "[", "]") { _it -> if (_it is CharSequence) "\"" + toJSONString(_it.toString()) + "\"" else _it.toString() }
                if (it is CharSequence)
                    return@let "\"" + toJSONString(it.toString()) + "\""
                if(it is Date)
                    return@let  "\"" + toJSONString(DateFormats.formatTime(it)) + "\""
                it.toString()
            }
            if (repl != null) {
                // A quoted "%N" token is replaced with the quoted value; a bare %N gets the value
                // with its outer quotes stripped, so numbers and booleans stay unquoted.
                if (result.contains("\"" + idx + "\"")) {
                    result = result.replace("\"" + idx + "\"", repl)
                } else {
                    result = result.replace("$idx", repl.replace("^\"".toRegex(), "").replace("\"\$".toRegex(), ""))
                }
            } else {
                // Example: {"a":"%0","b":"%1"} with args ("x") becomes {"a":"x",} here and
                // {"a":"x"} after the cleanup below.
                val res = result.replace("\"\\w*\":\"$idx\",*".toRegex(), "")
                result = res.replace("\"$idx\",*".toRegex(), "")
                replaced = true
            }
        }
        if (replaced) {
            // Drops keys left holding an empty object or array, then collapses doubled commas and
            // commas next to braces.
            result = result.replace("\"\\w*\":\\{\\}".toRegex(), "")
            result = result.replace("\"\\w*\":\\[\\]".toRegex(), "")
            result = result
                    .replace(",+".toRegex(), ",")
                    .replace("{,", "{")
                    .replace(",}", "}")
        }

        return result
    }

    private fun toJSONString(i: String): String = TextUtils2.getJsonValue(i)

    class AsIsArg(val value: String)

    val arrayname: String?
        get() = arrayName

    init {
        // Registers this request with its list helper before any delegated call uses it.
        listColbaser.request = this
        setArrayName("items", false)
    }

	override fun getCacheType(): Int {
        // Maps a null domain to 0, domain 0 to 1, and any other value to 2.
        return when (domain) {
            null -> 0
            0 -> 1
            else -> 2
        }
    }

    override fun getDomainArgsCount(): Int {
        return domain ?: 0
    }

    override fun getDownUpdateArgs(vararg args: Any?): Array<Any?> {
        return listColbaser.getDownUpdateArgs(*args)
    }

    override fun getList(vararg args: Any?): ArrayList<*> {
        // A functionGetList hook replaces the default list building completely, and no no-data
        // item is added to its result.
        var result = functionGetList?.invoke(args)
        if (result == null) {
            result = createList(idFieldName, *args)
            // The caption item is added only when the list is empty but cached data exists, so a
            // first load with no cache stays empty.
            if (noDataStringKey != null && result.isEmpty() && getCacheData(*args) != null) {
                val caption = getStr(noDataStringKey!!)
                result.add(DataItemNoDataFix(caption))
            }
        }
        return result
    }

    override fun getRequestTimeout(): Int {
        return timeout ?: super.getRequestTimeout()
    }

    override fun getUpdateArgs(vararg args: Any?): Array<Any?> {
        return listColbaser.getUpdateArgs(*args)
    }

    // Wraps a body that is not a JSON object into an object under the array name.
    override fun getWholeBody(str: String): String {
        // An empty body becomes "" so the wrapper gives {"<arrayName>":""}; "[1,2]" gives
        // {"<arrayName>":[1,2]}, and plain text such as OK is escaped and quoted.
        val body: String = if (str.isEmpty()) "\"\"" else str
        return when (body.get(0)) {
            '{' -> {
                body
            }
            '"', '[' -> {
                "{\"${arrayName}\":$body}"
            }
            else -> {
                "{\"${arrayName}\":\"${toJSONString(body)}\"}"
            }
        }
    }

    override fun hasAccessToken(vararg args: Any?): Boolean {
        // A non-null hasToken passed to the constructor overrides the inherited decision.
        return this.hasToken ?: super.hasAccessToken()
    }

    override fun hasMore(vararg args: Any?): Boolean {
        return listColbaser.hasMore(*args)
    }

    override fun isNeedSave(vararg args: Any?): Boolean {
        // The functionIsNeedSave hook, when set, takes precedence over the needSave field.
        return functionIsNeedSave?.invoke(args) ?: needSave
    }

    @JvmField
    var functionGetList: ((Array<out Any?>) -> ArrayList<*>)? = null
    @JvmField
    var functionIsNeedSave: ((Array<out Any?>) -> Boolean)? = null


    /**
     * Each of these three flags makes its status code count as success in isSuccess and replaces
     * the result's array with an empty one in sendSync.
     */
    @JvmField
    var has404fix = false

    @JvmField
    var has403fix = false

    @JvmField
    var has400fix = false



    protected override fun isSuccess(result: Request.Response<DataResultDynamic>): Boolean {
        // Only a response that the base class rejects is checked against the enabled status-code
        // flags.
        if (super.isSuccess(result))
            return true
        if (has403fix) {
            val code = result.data.code_raw
            if (code != null && code == 403)
                return true
        }

        if (has404fix) {
            val code = result.data.code_raw
            if (code != null && code == 404)
                return true
        }
        if (has400fix) {
            val code = result.data.code_raw
            if (code != null && code == 400)
                return true
        }
        return false
    }

    protected override fun onSuccess(result: Request.Response<DataResultDynamic>) {
        super.onSuccess(result)
        listColbaser.onSuccess(result)
    }

    override fun setupStorage(storage: SettingHelper.Storage<DataResultDynamic>, vararg args: Any?) {
        // The cache type is set before the helper sees the storage, so the helper gets the chosen
        // type and can still change it.
        storage.cacheType = if (isPersistent) CacheType.SolidFile else CacheType.SettingFile
        listColbaser.setupStorage(storage, *args)
    }

    fun trimMemoryIfNeed(vararg args: Any?) {
        listColbaser.trimMemoryIfNeed(*args)
    }


    @JvmField
    var noDataStringKey: String? = null

    var idFieldName = "id"

    override fun getContainer(vararg args: Any?): Any? {
        // A null container passes null to the helper; otherwise its text is filled as a JSON
        // template with the call arguments.
        return listColbaser.getContainer(
                container
                        ?.toString()
                        ?.let { this.replaceSmartArgs(it, *args) }
                , *args)
    }

    override fun getMethod(vararg args: Any?): EMethod {
        return method
    }

    override fun getUrl(vararg args: Any?): String {
        var url = replaceArgs(url, *args)
        // Any URL starting with "http", including "https", is used as it is; all other URLs get
        // the domain prefix.
        if(!url.startsWith("http"))
            url= CoreConst.Domain()+url
        return listColbaser.getUrl(url, *args)
    }

    override fun onMerge(oldData: DataResultDynamic, r: Request.Response<DataResultDynamic>): DataResultDynamic {
        return listColbaser.onMerge(oldData, r)
    }

    @Throws(InterruptedException::class)
    override fun sendSync(vararg args: Any?): DataResultDynamic {
        var result = super.sendSync(*args)
        result = listColbaser.sendSync(result, *args)
        // An OK response with a code above 200, such as 204, has its array reset to empty under
        // arrayName after the helper's post-processing.
        if (result.isHttpOk) if (result.code_raw!!.toInt() > 200) {
            result.setJSONArray(JSONArray(), arrayName)
        }
        if (has404fix) {
            val code = result.code_raw
            if (code != null && code == 404)
                result.setJSONArray(JSONArray(), arrayName)
        }
        if (has403fix) {
            val code = result.code_raw
            if (code != null && code == 403)
                result.setJSONArray(JSONArray(), arrayName)
        }
        if (has400fix) {
            val code = result.code_raw
            if (code != null && code == 400)
                result.setJSONArray(JSONArray(), arrayName)
        }
        return result
    }
}
