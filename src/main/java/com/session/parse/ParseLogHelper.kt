/*
 * Writes diagnostic records to Parse: each crash report becomes a new ErrorHistory object, and
 * sendMemberId keeps one MemberId row per device. sendCrashReport takes the recorded history,
 * clears it, and returns the same text to the caller. sendMemberId is gated by an atomic flag that
 * starts set, so nothing is sent until resetSendMember clears it. A send that gets past the gate
 * sets the flag again, and a failed lookup or save clears it so that a later call can retry.
 */
package com.session.parse

import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import com.session.core.BaseApp
import com.session.core.Core
import com.session.core.api.getRequestProfile
import com.session.core.extensions.displayHeight
import com.session.core.extensions.displayWidth
import com.session.core.utils.DateFormats
import com.garraria.AppInfo
import com.garraria.DeviceIdentifier
import com.garraria.HistoryHelper
import com.garraria.Logger
import com.garraria.ScreenUtils
import com.garraria.TimeUtils
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal object ParseLogHelper {
    @JvmStatic
    fun sendCrashReport(segment: String, stacktrace: String): String {
        // Reading and then clearing means each report holds only the history recorded since the
        // previous report.
        val strHistory = HistoryHelper.toHistoryString()
        HistoryHelper.clear()
        val versionCode = AppInfo.getAppVersionCode()
        // When no cached profile username exists, the device identifier is used as the name.
        val socketNick = getRequestProfile().cacheData?.username ?: DeviceIdentifier.ID()
        val newObject = ParseObject("ErrorHistory")
        newObject.put("stacktrace", stacktrace)
        newObject.put("text", strHistory)
        newObject.put("memberId", getRequestProfile().cacheData?.member_id ?: "")
        newObject.put("build", versionCode)
        newObject.put("time", DateFormats.formatTime(TimeUtils.getNow()))
        newObject.put("ua", AppInfo.getUserAgent())
        newObject.put("name", socketNick)

        // The url is stored only when there is a current screen and it returns a url.
        BaseApp.currentScreen?.getInAppUrl()?.let { url ->

            newObject.put("url", url)
        }
        // saveEventually queues the save, so a report made while offline is sent later instead of
        // being dropped.
        newObject.saveEventually()
        return strHistory
    }

    // Stays set until resetSendMember() allows another send
    private var isSendMemberId = AtomicBoolean(true)

    /**
     * Clearing the flag is the only way shown here to arm sendMemberId.
     */
    fun resetSendMember() {
        isSendMemberId.set(false)
    }

    fun sendMemberId() = GlobalScope.launch(Dispatchers.IO) {
        // Only one caller can move the flag from false to true: after a reset, two quick calls
        // send once, and the second sees true and does nothing.
        if (isSendMemberId.compareAndSet(false, true)) {
            try {
                Parse.initParseJob.join()

                // Returning here leaves the flag set, so no retry happens until the next reset.
                val memberId = getRequestProfile().cacheData?.member_id
                    ?: return@launch
                val device = "id${DeviceIdentifier.ID()}"
                val build = AppInfo.getAppVersionCode()
                val username = getRequestProfile().cacheData?.username ?: ""
                val versionName = ""
                val isDebug = false
                val query = ParseQuery.getQuery<ParseObject>("MemberId")
                query.whereEqualTo("device", device)
                // The awaited result is read as a pair of the found list and the exception.
                query.findAsync().await().apply {
                    val list = first
                    val exception = second
                    var parseObject: ParseObject? = null
                    // The first existing row for this device is reused; a new object is made only
                    // when the query returned no row and no error, so a failed lookup never
                    // creates a duplicate.
                    list?.getOrNull(0)?.let { po ->
                        parseObject = po
                    } ?: run {
                        if (exception == null) {
                            parseObject = ParseObject("MemberId")
                        }
                    }
                    // If no object is available because the lookup failed, the trailing elvis
                    // clears the flag to allow a retry.
                    parseObject?.let { parseObject ->
                        try {
                            // Rows after the first for the same device are deleted in the
                            // background, leaving one row per device.
                            if (list != null && list.size > 1) {
                                val toDelete = list.subList(1, list.size)
                                ParseObject.deleteAllInBackground(toDelete)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        parseObject.acl = ParseAclFactory.createMemberId()
                        parseObject.put("memberId", memberId);
                        parseObject.put("device", device);
                        parseObject.put("build", build)
                        // Sizes are divided by density and truncated: width 1080 at density 2.625
                        // gives a scaled width of 411.
                        parseObject.put(
                            "stat", "screen:${displayWidth}x${displayHeight};" +
                                    "scaled:${(displayWidth / ScreenUtils.getDensity()).toInt()}x${(displayHeight / ScreenUtils.getDensity()).toInt()};" +
                                    "notscaled:${(displayWidth / ScreenUtils.getDensityNotScaled()).toInt()}x${(displayHeight / ScreenUtils.getDensityNotScaled()).toInt()};" +
                                    "freespace:${Logger.freeSpaceMb}mb;"
                        )
                        parseObject.put("time", DateFormats.formatTime(TimeUtils.getNow()));
                        parseObject.put("ua", AppInfo.getUserAgent())
                        parseObject.put("name", username)
                        parseObject.put("token", versionName)
                        parseObject.put("debug", isDebug)
                        // The phone is stored only when both the code and the number are cached.
                        if (Core.lastPhoneCodeText.hasCache() && Core.lastPhoneText.hasCache()) {
                            parseObject.put("phone", Core.lastPhoneCodeText.get() + Core.lastPhoneText.get().toString())
                        }
                        // Only a failed save clears the flag; a successful save keeps it set,
                        // which blocks further sends.
                        parseObject.saveInBackground { e: ParseException? ->
                            if (e != null) {
                                isSendMemberId.set(false)
                            }
                        }
                    } ?: isSendMemberId.set(false)
                }
            } catch (e: Exception) {
                // Any exception, including one from the join or the query, clears the flag so the
                // send can be tried again.
                e.printStackTrace()
                isSendMemberId.set(false)
            }
        }
    }
}
