/*
 * Registers the search module: it offers itself as the ISearchHelper, maps the /search URL to
 * UIScreenSearch, and turns any hashtag into a search for that tag.
 */
package com.session.search

import androidx.annotation.Keep

import com.session.core.Urls
import com.session.core.components.ICoreModuleLoader
import com.session.core.interfaces.ISearchHelper
import com.session.core.runUrl
import com.session.core.ui.shell.nav.INavShell
import com.garraria.modules.Helpers

@Keep
class ModuleLoader : ICoreModuleLoader(), ISearchHelper {
	
	override fun getName(): String
		= "Search"
	
	override fun onLoad() {
		super.onLoad()
		
		Helpers.register("com.session.core.interfaces.ISearchHelper", this)
		
		Urls.registerUrl("/search", "com.session.search.UIScreenSearch")
		// Each hashtag becomes the URL /search?query=<tag> and is reported as handled by returning
		// true.
		Urls.registerHashTagHandler { query ->
			"/search?query=$query".runUrl()
			true
		}
	}
	
	/**
	 * Only the exact path /search matches, and it pushes a new UIScreenSearch onto the shell; any
	 * other URL, including one with a query string, returns false.
	 */
	override fun searchUrlOpen(url: String, shell: INavShell): Boolean {
		if (url == "/search") {
			shell.addContent(UIScreenSearch(shell.context))
			return true
		}
		
		return false
	}
}
