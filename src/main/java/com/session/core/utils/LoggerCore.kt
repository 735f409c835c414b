/*
 * Keeps a bounded list of recent log lines. Each send adds the current date and, in developer
 * mode, the current screen's in-app URL, then removes the oldest entries until at most 200 remain
 * in developer mode, or 50 otherwise.
 */
package com.session.core.utils

import com.session.core.BaseApp
import com.session.core.Core
import com.session.core.ui.shell.nav.getFullInAppUrl
import java.util.Date

object LoggerCore {
    val queueLastLog = arrayListOf<String>()

    fun send(table: String, segment: String, text: String) {
        val debug = Core.developer.get()
        val limit = if(debug) 200 else 50
        synchronized(queueLastLog) {
            if(debug) {
                val pathUrl = BaseApp.currentScreen?.let { getFullInAppUrl(it) }
                queueLastLog.add("${(if (pathUrl != null) "$pathUrl\n" else "")}${Date()}\n$table${if (table.isNotEmpty()) " " else ""}$segment$text")
            } else queueLastLog.add("${Date()}\n$table${if (table.isNotEmpty()) " " else ""}$segment$text")
            // A while loop rather than an if, so turning developer mode off cuts a 200-entry list
            // straight down to 50.
            while (queueLastLog.size > limit)
                queueLastLog.removeAt(0)
        }
    }
}
