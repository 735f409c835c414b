/*
 * Shows the search screen as a tabbed dynamic header whose pages come from ISearchPlugin
 * implementations, ordered by their sort value. Text from the filter bar is kept in lastQuery and
 * passed to whichever page is current, and it is passed again whenever the user changes tabs. The
 * map of the URL that opened the screen can supply a first query and a page. That page's plugin is
 * listed even when it is inactive. Hiding the filter bar asks the shell to go back, which closes
 * the screen.
 */
package com.session.search

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper

import com.session.core.Urls
import com.session.core.interfaces.DataDynamicHeaderPage
import com.session.core.interfaces.DynamicHeaderManagerSettings
import com.session.core.interfaces.DynamicHeaderManagerTabsStyle
import com.session.core.interfaces.IDynamicHeaderManager
import com.session.core.interfaces.IScreenSearch
import com.session.core.interfaces.ISearchPlugin
import com.session.core.interfaces.addSolidBackgroundDrawer
import com.session.core.interfaces.setupDynamicHeader
import com.session.core.ui.shell.IKeyboardCloserExcludeView
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core.ui.shell.nav.IScreenFilterAction
import com.session.core.ui.shell.nav.IScreenFilterAdvanced
import com.session.core.ui.shell.nav.IScreenHelpOverlay
import com.session.core.ui.shell.nav.openSearch
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.ui.shell.nav.setupFilterText
import com.session.core.ui.shell.nav.updateHint
import com.garraria.Paints
import com.garraria.modules.Helpers

class UIScreenSearch(c: Context) : BaseScreen(c), IScreenFilter, IScreenFilterAdvanced, IScreenFilterAction,
	IKeyboardCloserExcludeView {
	
	companion object {
		@JvmField
		val heightHeaderMin = DynamicHeaderManagerTabsStyle.defaultTabsHeight
	}
	
	private val manager: IDynamicHeaderManager
	private var lastQuery: String? = null
	/**
	 * Taken from the opening URL's map once, at construction, and cleared after the first attach
	 * so a later reattach doesn't reset the filter text.
	 */
	private var firstQuery: String? = Urls.runnedMap?.get("query")
	
	init {
		val styles = DynamicHeaderManagerTabsStyle(namePaint = Paints.GetPaint("OpenSans-SemiBold.ttf", 14, Color.BLACK),
			nameSelectedColor = -10404866,
			prefixColor = -6710887,
			selectionColor = -7182620)
		
		manager = setupDynamicHeader(this, heightHeaderMin,
			heightHeaderMin,
			settings = DynamicHeaderManagerSettings(tabsStyle = styles))
		
		addSolidBackgroundDrawer(manager, Color.WHITE)
		manager.defaultPage = 0
		
		// On a tab change the new page gets lastQuery with the flags false, true, unlike setFilter
		// (false, false) and onFilterAction (true, true). View.handler is null while the view is
		// detached, so a main-looper Handler stands in.
		manager.onPageChanged = {
			(manager.currentPageView as? IScreenSearch)?.setSearchQuery(handler ?: Handler(Looper.getMainLooper()),
				lastQuery, false, true)
			
			updateHint()
		}
		
		// Help overlays start below the collapsed header height. One millisecond later the header
		// collapses, but only if the shell still shows a help overlay.
		manager.onHelpOverlayCreate = { _: Int, helpVars: IScreenHelpOverlay.DataHelpOverlay ->
			if (helpVars != null) {
				helpVars.topOffset = heightHeaderMin
				postDelayed({
					if (searchNavShell()?.hasHelpOverlay() == true)
						manager.scrollToMinState(true)
				}, 1L)
			}
			
			helpVars
		}
		
		// The page key, if present, is compared with plugin URLs below to force that plugin's tab
		// into the list.
		val pageUrl = Urls.runnedMap?.get("page")
		
		val pages: MutableList<DataDynamicHeaderPage> = ArrayList()
		// A plugin is kept if it is active or if its url equals the requested page, so a link can
		// open the tab of an inactive plugin.
		val plugins = Helpers.plugins(ISearchPlugin::class.java).filter {
			it.isActive || pageUrl == it.url
		}.sortedBy { it.sort }
		
		for (plugin: ISearchPlugin in plugins) {
			pages.add(DataDynamicHeaderPage(url = plugin.url, plugin.title,
				iconColor = -7182620,
				icon = plugin.icon))
		}
		
		manager.pages = pages
	}
	
	override fun getPlaceholder(): CharSequence? = (manager.currentPageView as? IScreenSearch)?.searchFieldPlacehoder
	
	override fun getTopBarColor(): Int? = Color.WHITE
	
	override fun getTopBarForegroundColor(): Int? = Color.BLACK
	
	override fun isDrawScreenRound(): Boolean? = false
	
	override fun isExcluded(): Boolean
		= true
	
	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		
		openSearch(isFirstAttached)
		
		// firstQuery is nulled before it is applied, so setupFilterText runs at most once for each
		// screen instance.
		firstQuery?.let {
			firstQuery = null
			
			setupFilterText(it)
		}
	}
	
	/**
	 * Stores the query and pushes it to the current page. The only difference from setFilter is
	 * the flags passed.
	 */
	override fun onFilterAction(query: String) {
		lastQuery = query
		
		(manager.currentPageView as? IScreenSearch)?.setSearchQuery(handler ?: Handler(Looper.getMainLooper()),
			lastQuery, true, true)
	}
	
	override fun onFilterBarVisible(isVisible: Boolean) {
		if (!isVisible)
			searchNavShell()?.requestBack(false)
	}
	
	override fun setFilter(query: String?) {
		lastQuery = query
		
		(manager.currentPageView as? IScreenSearch)?.setSearchQuery(handler ?: Handler(Looper.getMainLooper()),
			lastQuery, false, false)
	}
	
	override fun getInAppUrl() = "/search"
}
