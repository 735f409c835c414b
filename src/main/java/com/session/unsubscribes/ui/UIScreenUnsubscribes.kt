/*
 * Hosts the unsubscribes screen as a tabbed dynamic header with three pages: users, stores and
 * companies. The header manager is built and filled while the screen is constructed. Each page
 * pairs a key and a tab label with a viewCreator that builds the page's view from the context it
 * receives. The screen reports "/unsubscribes" as its in-app address and takes its title from the
 * string resources.
 */
package com.session.unsubscribes.ui

import android.content.Context
import android.graphics.Color
import com.session.core.extensions.getStr
import com.session.core.interfaces.DataDynamicHeaderPage
import com.session.core.interfaces.DynamicHeaderManagerSettings
import com.session.core.interfaces.DynamicHeaderManagerTabsStyle
import com.session.core.interfaces.HeaderManagerTitle
import com.session.core.interfaces.IDynamicHeaderManager
import com.session.core.interfaces.addScreenRoundDrawer
import com.session.core.interfaces.setupDynamicHeader
import com.session.core.ui.shell.nav.BaseScreen
import com.garraria.Paints
import java.util.Locale

class UIScreenUnsubscribes(context: Context) : BaseScreen(context) {

    private val manager: IDynamicHeaderManager = setupDynamicHeader(
        DynamicHeaderManagerTabsStyle.defaultTabsHeight,
        DynamicHeaderManagerTabsStyle.defaultTabsHeight,
        DynamicHeaderManagerSettings(
            titleStyle = HeaderManagerTitle.Screen,
            tabsStyle = DynamicHeaderManagerTabsStyle(namePaint = Paints.GetPaint("OpenSans-SemiBold.ttf", 12, Color.WHITE))
        )
    ).also {

        it.addScreenRoundDrawer()

        it.pages = arrayListOf(

            DataDynamicHeaderPage(url = "UIPageUnsubscribesUsers", getStr("unsubscribes_tab_users").toUpperCase(Locale.ROOT)).also {
                it.viewCreator = { UIPageUnsubscribesUsers(it) }
            },

            DataDynamicHeaderPage(url = "UIPageUnsubscribesStores", getStr("unsubscribes_tab_stores").toUpperCase(Locale.ROOT)).also {
                it.viewCreator = { UIPageUnsubscribesStores(it) }
            },

            DataDynamicHeaderPage(url = "UIPageUnsubscribesCompanies", getStr("unsubscribes_tab_companies").toUpperCase(Locale.ROOT)).also {
                it.viewCreator = { UIPageUnsubscribesCompanies(it) }
            }
        )
    }
    override fun getInAppUrl(): String
        = "/unsubscribes"

    override fun getTitle(): CharSequence
        = getStr("unsubscribes_title")
    /**
     * Returns false; the round drawer is instead attached to the header manager during setup.
     */
    override fun isDrawScreenRound(): Boolean
        = false
}
