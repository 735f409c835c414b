/*
 * When an activity stops, this component saves the metrics action list. If the speed-stat tag is
 * on and more than nine request timings have built up, it also uploads network statistics.
 * onStopActivity launches an IO coroutine that fetches the IP lookup JSON, pings a fixed host with
 * the system ping binary, and pulls the time figure out of the ping output. Both results go to
 * sendParseAsync, which builds one record with the shared RequestUtil size and time lists and
 * sends it as "SupportRequestStat". Those shared lists are cleared only inside the send callback.
 */
package com.session.core.components

import com.session.core.activity.BaseActivity
import com.session.core.api.RequestUtil
import com.session.core.api.getRequestProfile
import com.session.core.interfaces.EnumParseACL
import com.session.core.interfaces.IMetricsHelper
import com.session.core.interfaces.getApi
import com.session.core.interfaces.getParseHelper
import com.session.core.utils.DateFormats
import com.session.core.utils.Language
import com.session.core.utils.Tags
import com.garraria.Logger
import com.garraria.TimeUtils
import com.garraria.modules.Helpers
import com.garraria.updater.DataResultDynamic
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import okhttp3.Request

class ComponentActivityReqStat(activity: BaseActivity) : IComponentActivity(activity) {

    /**
     * Sends a single ping on the IO dispatcher and resolves to the full ping output. It resolves
     * to null on a non-zero exit code or on any exception, so callers only need to check for null.
     */
    private fun pingAsync(url: String): Deferred<String?> = GlobalScope.async(Dispatchers.IO) {
        try {
            val process = Runtime.getRuntime().exec("/system/bin/ping -c 1 -W 1000 $url")
            val exitValue = process.waitFor()
            if (exitValue != 0) {
                process.destroy()
                return@async null
            }
            val response = process.inputStream?.bufferedReader()?.use { it.readText() }
            process.destroy()
            return@async response
        } catch (ignore: Throwable) {
            return@async null
        }
    }

    /**
     * Makes a blocking call on the shared client, so it must run off the main thread, as it does
     * from the coroutine in onStopActivity. It returns null on a non-success status or on any
     * thrown error.
     */
    private fun requestUserData(): DataResultDynamic? {
        try {
            val request = Request.Builder()
                .url("https://ipinfo.io/json")
                .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3")
                .header("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.157 Safari/537.36")
                .build()
            val response = RequestUtil.client.newCall(request).execute()
            if (response.isSuccessful) {
                // string() reads and closes the body, so the close() below is needed only on the
                // non-success path.
                return response.body?.string()?.let { DataResultDynamic(it) }
            }
            response.close()
            return null
        } catch (ignore: Throwable) {
        }
        return null
    }

    private val domainForPingConst = "api.service.example"

    private fun sendParseAsync(ping: String?, info: DataResultDynamic?) {
        // Only the time field is always set. Every other field is added only when its source value
        // is present.
        val parseObject = DataResultDynamic()
        parseObject.setString(DateFormats.Time.format(TimeUtils.getNow()), "time")
        if (getRequestProfile().hasMemberId()) {
            parseObject.setString(getRequestProfile().cacheData!!.member_id, "memberId")
        }
        ping?.let { parseObject.setString(it, "ping") }
        info?.let { parseObject.setString(info.getString(null, "ip"), "ip") }
        info?.let { parseObject.setString(info.getString(null, "country"), "country") }
        info?.let { parseObject.setString(info.getString(null, "region"), "region") }
        getRequestProfile().cacheData?.language?.name?.let { parseObject.setString(it, "languageName") }
        // The country id is resolved through the cached country dictionary for the current
        // language. If that cache is empty, userCountry is left out.
        getRequestProfile().cacheData?.city?.country?.id?.toInt()?.let {
            getApi().dictionaryApi.requestCountries.getCacheData(Language.code())?.findCountry(it)?.name?.let { name ->
                parseObject.setString(name, "userCountry")
            }
        }
        // For example, timings 120 and 340 are sent as "120,340".
        parseObject.setString(RequestUtil.reqSizeBtStat.joinToString(","), "reqSizeBtStat")
        parseObject.setString(RequestUtil.reqTimeMsStat.joinToString(","), "reqTimeMsStat")

        // The collected statistics are dropped only once they have been stored successfully
        getParseHelper().sendParseObject("SupportRequestStat", parseObject, EnumParseACL.PublicReadUserWrite) {
            if (it == null) {
                RequestUtil.reqSizeBtStat.clear()
                RequestUtil.reqTimeMsStat.clear()
            }
        }
    }

    override fun onStopActivity() {
        Helpers.get(IMetricsHelper::class.java)?.saveActionList()
        if (Tags.TAG_SPEED_STAT.get()) {
            GlobalScope.launch(Dispatchers.IO) {

                try {
                    // At least ten timings are needed. With nine or fewer, nothing is sent and the
                    // lists keep growing.
                    if (RequestUtil.reqTimeMsStat.size <= 9) {
                        return@launch
                    }
                    // Each ?: retries only when the previous call returned null, so there are at
                    // most three requests. If info is still null, ip, country and region are left
                    // out.
                    val info = requestUserData() ?: requestUserData() ?: requestUserData()
                    val ping = pingAsync(domainForPingConst).await()
                    // Extracts the round-trip time from the ping output; left empty if it can't be parsed
                    var searchPing: String? = null
                    if (ping != null) {
                        try {
                            // Example: "time=23.4 ms" gives the substring "time=23.4 ", and the
                            // regex strips it to "23.4". If "time" is missing, indexLast is -1 and
                            // substring throws.
                            val indexLast = ping.indexOf("time", ignoreCase = true)
                            val resultEndIndex = ping.indexOf("ms", indexLast, ignoreCase = true)
                            searchPing = ping.substring(indexLast, resultEndIndex).replace(Regex("[^\\d|.]"), "")
                        } catch (ignore: Throwable) {
                        }
                    }
                    sendParseAsync(searchPing, info)
                } catch (ignore: Throwable) {
                    // Any failure in this pipeline is only logged. It never reaches the activity.
                    Logger.send("ErrorReqStat", ignore)
                }
            }
        }
    }
}
