/*
 * Lists, as plain strings, every record in allData whose device matches the given phone, and uses
 * the phone's android_version as the title. The records keep allData's order.
 */
package com.session.parse.ui

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIRecycle
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.string

@SuppressLint("ViewConstructor")
class UIScreenAdminDev(context: Context, private val phone: DataResultDynamic.DataItemDynamic, allData: ArrayList<DataResultDynamic.DataItemDynamic>) : BaseScreen(context) {
    override fun getTitle(): CharSequence? {
        return string(phone, "android_version")
    }

    override fun getInAppUrl(): String {
        return "/admin/dev"
    }

    private val listView = getUIRecycle(this).apply {
        isEnabled = false
    }

    init {
        val list = ArrayList<String>()
        val device = string(phone, "device")
        var ostime = ""
        for (p in allData) {
            if (string(p, "device") == device) {
                val time = string(p, "time") ?: ""
                // The first 11 characters of the time form the heading; a heading row is added
                // each time this prefix changes from the previous matching record. The record's
                // own row drops the prefix and then shows member_id, url and, on a new line, text.
                val nt = time.take(11)
                if (nt != ostime) {
                    ostime = nt
                    list.add(ostime)
                }
                list.add(time.replace(ostime, "") + " ${string(p, "member_id")} ${string(p, "url")}\n${string(p, "text")}")
            }
        }
        listView.setAdapter(list)
    }
}
