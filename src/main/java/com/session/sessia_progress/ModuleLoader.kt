/*
 * Registers SessiaProgressHelper under the ISessiaProgressHelper interface name when the module
 * loads.
 */
package com.session.sessia_progress

import com.garraria.modules.Helpers
import com.garraria.modules.IModuleLoader

class ModuleLoader : IModuleLoader() {
	override fun onLoad() {
		Helpers.register("com.session.core.interfaces.ISessiaProgressHelper", SessiaProgressHelper)
	}
}
