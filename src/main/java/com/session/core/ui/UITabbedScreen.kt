/*
 * Builds a tabbed screen on a dynamic header manager. Each DataTab becomes a header page keyed by
 * its url, or by its text when there is no url, and each page gets a creator lambda for its view.
 * Every page view handed to the manager is a BaseScreen.
 */
package com.session.core.ui

import android.content.Context
import android.graphics.Color
import com.session.core.data.DataTab
import com.session.core.interfaces.DataDynamicHeaderPage
import com.session.core.interfaces.DynamicHeaderManagerSettings
import com.session.core.interfaces.DynamicHeaderManagerTabsStyle
import com.session.core.interfaces.HeaderManagerTitle
import com.session.core.interfaces.IDynamicHeaderManager
import com.session.core.interfaces.addScreenRoundDrawer
import com.session.core.interfaces.setupDynamicHeader
import com.session.core.ui.shell.nav.BaseScreen
import com.garraria.Paints
import com.garraria.shorts.LPR

abstract class UITabbedScreen @JvmOverloads constructor(context: Context, tabs: ArrayList<DataTab> = ArrayList()) : BaseScreen(context) {
	private val manager: IDynamicHeaderManager = setupDynamicHeader(
		DynamicHeaderManagerTabsStyle.defaultTabsHeight,
		DynamicHeaderManagerTabsStyle.defaultTabsHeight,
		DynamicHeaderManagerSettings(
			titleStyle = HeaderManagerTitle.Screen,
			tabsStyle = DynamicHeaderManagerTabsStyle(
				namePaint = Paints.GetPaint("OpenSans-SemiBold.ttf", 12, Color.WHITE),
			)
		)
	)

	init {
		manager.addScreenRoundDrawer()

		// With an empty list, setTabs is skipped, so the manager keeps whatever pages
		// setupDynamicHeader gave it.
		if (tabs.isNotEmpty())
			this.setTabs(tabs)
	}

	fun setTabs(tabs: ArrayList<DataTab>) {
		val pages = ArrayList<DataDynamicHeaderPage>()

		tabs.forEach { tab ->
			// the page key falls back to the tab text when the tab has no url
			val dataPage = DataDynamicHeaderPage(tab.url ?: tab.text ?: "", tab.text ?: "")

			// A BaseScreen from the tab creator is used as is. Any other view is wrapped in a new
			// BaseScreen at full width. A missing creator or a null result gives an empty
			// BaseScreen.
			dataPage.viewCreator = { context ->
				val view = tab.creator?.invoke(context)
				(if (view is BaseScreen) view else null) ?: BaseScreen(context).also { screen -> view?.let { screen.addView(view, LPR.createMW().get()) } }
			}

			pages += dataPage
		}

		// One assignment replaces the whole page list, so the header never sees a half-built set.
		manager.pages = pages
	}
}
