/*
 * Loads SupportDevelopers records, shows one row per distinct device and opens UIScreenAdminDev
 * for the tapped row, passing all the loaded records. The coroutine in init sends the request,
 * sends it once more if hasMore reports further data, and then builds the list from the request's
 * cached data. phones and allData are set only in setAdapter, so the click handler depends on that
 * load having finished.
 */
package com.session.parse.ui

import android.content.Context
import com.session.core.extensions.hideProgress
import com.session.core.extensions.sendAsync
import com.session.core.extensions.showProgress
import com.session.core.toContent
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.parse.api.RequestParseLimitOffsetDynamic
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.list
import com.garraria.updater.string
import kotlinx.coroutines.launch

class UIScreenAdminDevs(context: Context) : BaseScreen(context) {
    override fun getInAppUrl(): String {
        return "/admin/devs"
    }

    private lateinit var phones: List<DataResultDynamic.DataItemDynamic>
    private lateinit var allData: ArrayList<DataResultDynamic.DataItemDynamic>
    private val listView = getUIRecycle(this).apply {
        isEnabled = false
    }
    private val request = RequestParseLimitOffsetDynamic("SupportDevelopers", 1000)

    init {
        // position indexes phones directly, because the rows are built from phones in the same
        // order.
        listView.setOnItemClick { _, position, _ -> toContent(UIScreenAdminDev(context, phones[position], allData)) }

        launch {
            showProgress()
            sendAsync(request).await()
            if (request.hasMore()) {
                // Only one extra send is made, however much data remains.
                sendAsync(request, false).await()
            }
            setAdapter()
            hideProgress()
        }
    }

    private fun setAdapter() {
        // Returns without setting the adapter when there is no cached data or no "items" list.
        val data = request.getCacheData() ?: return
        allData = data.list("items") ?: return
        val list = ArrayList<String>()
        val phonesSet = HashSet<String?>()
        // One entry per device: the first record seen for it
        phones = allData.filter { phonesSet.add(string(it, "device")) }.toList()

        for (p in phones) {
            // Each row has four lines: android_version (empty if missing), ua, time and member_id.
            list.add((string(p, "android_version") ?: "") + "\n" + string(p, "ua") + "\n" + string(p, "time") + "\n${string(p, "member_id")}")
        }
        listView.setAdapter(list)
    }
}
