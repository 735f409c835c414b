/*
 * Shows the clients list on the shared subscriptions base screen, loaded from the clients request
 * with no arguments. It adds one 24-size search icon whose tap runs the in-app URL of the clients
 * search page.
 */
package com.session.friends.ui

import android.content.Context
import com.session.core.extensions.getStr
import com.session.core.interfaces.api
import com.session.core.runUrl
import com.session.core.ui.shell.DataShellIcon
import com.garraria.RealSizes
import com.garraria.updater.Request

class UIScreenClients(context: Context):BaseUIScreenSubscribes(context) {
    override fun getInAppUrl(): String {
            return "/clients"
        }

    override fun getIcons(): ArrayList<DataShellIcon>? {
            return arrayListOf(DataShellIcon("ic_search_white_svg",{runUrl("/search?page=/clients/search")}).apply {
                iconSize = RealSizes.d24
            })
        }

    override fun getTitle(): CharSequence? {
        return getStr("clients")
    }

    init {
        listView.setData(api.clientsApi.clients,Request.EmptyArgs)
    }
}
