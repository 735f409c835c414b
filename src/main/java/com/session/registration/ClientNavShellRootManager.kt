/*
 * Defines the client's bottom navigation tabs and which tab opens first. Each read of tabs builds
 * five fresh tabs. It also first removes every screen registration whose value is a
 * rating-component screen, then registers componentRating under each tab url. Counter storage ids
 * come from ICountersHelper when that helper is available.
 */
package com.session.registration

import com.session.core.components.Component
import com.session.core.data.DataTab
import com.session.core.extensions.getStr
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.IRatingSessiaHelper
import com.session.core.interfaces.getRatingSessiaOpt
import com.session.core.ui.shell.nav.INavShellRootManager
import com.session.core.utils.Tags
import com.garraria.RealSizes
import com.garraria.modules.Helpers

class ClientNavShellRootManager : INavShellRootManager() {

    override val firstIndex: Int get() {
        // Index 0 is the feed tab and index 2 is the map tab, following the order in which tabs
        // adds them.
        return if (isMlm()) {
            0
        }else{
            2
        }
    }

    override val tabs: List<DataTab> get() {


        // Clearing these first means repeated reads of tabs re-register the rating screens rather
        // than piling up extra ones.
        Component.unregisterScreen { _, value ->
            value is IRatingSessiaHelper.IRatingSessiaComponentScreen
        }

        val tabs : MutableList<DataTab> = ArrayList()
        DataTab().also {
            it.icon = "ic_tab_feed_svg"
            it.storageCounterId = Helpers.get(ICountersHelper::class.java)?.getCounterStorageId("feed_count")
            // Only the feed tab shifts its counter badge.
            it.counterOffsetX = -RealSizes.d2
            it.url = "/profile/my"
            it.text = getStr("menu_feed")
            tabs.add(it)
        }
        DataTab().also {
            it.icon = "ic_tab_market_svg"
            it.storageCounterId = Helpers.get(ICountersHelper::class.java)?.getCounterStorageId("store_count")
            it.url = "/marketplace/categories"
            it.text = getStr("menu_marketplace")
            tabs.add(it)
        }
        DataTab().also {
            it.icon = "ic_tab_map_svg"
            it.url = "/maps/markets/near"
            it.text = getStr("menu_map")
            tabs.add(it)
        }
        DataTab().also {
            it.icon = "ic_tab_qr_svg"
            it.url = "/myqr"
            it.text = getStr("menu_qrcode")
            tabs.add(it)
        }
        DataTab().also {
            it.icon = "ic_tab_wallet_svg"
            it.url = "/payout"
            it.text = getStr("menu_wallet")
            it.storageCounterId = Helpers.get(ICountersHelper::class.java)?.getCounterStorageId("wallet_count")
            tabs.add(it)
        }

        // Registration is skipped entirely when componentRating is null.
        componentRating?.let {
            tabs.forEach{ tab ->
                tab.url?.let { url ->
                    Component.registerScreen(url, it)
                }
            }
        }

        return tabs
    }

    /**
     * Null when getRatingSessiaOpt returns null; created once per manager and reused on every read
     * of tabs.
     */
    private val componentRating = getRatingSessiaOpt()?.createRightIconComponentScreen()




    private fun isMlm() : Boolean{
        // The value of the TAG_MLM_MENU tag decides firstIndex.
        return Tags.TAG_MLM_MENU.get()
    }
}
