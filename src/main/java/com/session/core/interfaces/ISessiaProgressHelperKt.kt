/*
 * Exposes the progress helper lazily. First access calls Modules.get with the module loader name,
 * then looks up ISessiaProgressHelper and throws if none is found. The extension registers a
 * ProgressDialogView under an id.
 */
@file:JvmName("ISessiaProgressHelperKt")

package com.session.core.interfaces

import com.session.core.dialog.ProgressDialogView
import com.garraria.modules.Helpers
import com.garraria.modules.Modules

val sessiaProgress: ISessiaProgressHelper by lazy { Modules.get("com.session.sessia_progress.ModuleLoader"); Helpers.get(ISessiaProgressHelper::class.java)!! }

fun ProgressDialogView<*>.registerProgressView(id: Int) {
    sessiaProgress.registerProgressView(this, id)
}

@JvmName("sessiaProgress") fun getSessiaProgress() = sessiaProgress
@JvmName("registerProgressViewOf") fun registerProgressView(view: ProgressDialogView<*>, id: Int) = view.registerProgressView(id)
