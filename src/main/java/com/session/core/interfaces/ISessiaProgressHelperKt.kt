@file:JvmName("ISessiaProgressHelperKt")

package com.session.core.interfaces

import com.session.core.dialog.ProgressDialogView
import com.garraria.modules.Helpers
import com.garraria.modules.Modules

/**
 * Loads the module before the lookup. The !! still throws if no helper is registered afterwards.
 */
val SessiaProgress: ISessiaProgressHelper by lazy { Modules.get("com.session.sessia_progress.ModuleLoader"); Helpers.get(ISessiaProgressHelper::class.java)!! }

fun ProgressDialogView<*>.registerProgressView(id: Int) {
    SessiaProgress.registerProgressView(this, id)
}
