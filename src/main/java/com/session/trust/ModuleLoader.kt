/*
 * Registers the trust module: it publishes itself as the ITrustHelper and maps the /trust URL to
 * the trust partners screen.
 */
package com.session.trust

import com.session.core.Urls
import com.session.core.components.ICoreModuleLoader
import com.session.core.interfaces.ITrustHelper
import com.session.core.ui.shell.nav.INavShell
import com.garraria.modules.Helpers

class ModuleLoader: ICoreModuleLoader(), ITrustHelper {
	override fun onLoad() {
		super.onLoad()
		Helpers.register(ITrustHelper::class.java.name, this)
		Urls.registerUrl("/trust", UIScreenTrustPartners::class.java.name)
	}

	/**
	 * Only an exact /trust match opens the screen; any other URL returns false.
	 */
	override fun searchUrlOpen(url: String, shell: INavShell): Boolean {
		if (url == "/trust") {
			shell.addContent(UIScreenTrustPartners(shell.context))
			return true
		}
		return false
	}

	override fun getName() = "Trust"
}
