package com.session.parse

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import com.session.core.Notifications
import com.garraria.setting.SettingHelper
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Woken by the alarm that ComponentActivityParseJobs sets for super developers: looks for crash
 * reports (ErrorHistory) newer than the last seen one and tells of them in a notification that
 * opens the crash list.
 */
class ParseErrorAlarmReceiver : BroadcastReceiver() {
    companion object {
        private val lastSeen: SettingHelper.Storage<Date> = SettingHelper.Storage.Create("ParseErrorAlarmReceiver_lastSeen")
    }

    override fun onReceive(context: Context, intent: Intent) {
        GlobalScope.launch(Dispatchers.IO) {
            Parse.initParseJob.join()
            val query = ParseQuery<ParseObject>("ErrorHistory")
            query.orderByDescending("createdAt")
            lastSeen.get()?.let { query.whereGreaterThan("createdAt", it) }
            query.findInBackground(ParseErrorReceiverCallback(this@ParseErrorAlarmReceiver))
        }
    }

    fun onErrorHistoryFetched(list: List<*>?, e: ParseException?) {
        if (e != null || list.isNullOrEmpty()) return
        (list[0] as? ParseObject)?.createdAt?.let { lastSeen.save(it) }
        Notifications.onPushReceived("/admin/crashes", null, "Ошибки", "${list.size} new crash reports", null, null)
    }
}
