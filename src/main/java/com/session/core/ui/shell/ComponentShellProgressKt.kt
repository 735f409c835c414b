/*
 * Forwards progress calls to the current shell; both do nothing when no shell is current.
 */
@file:JvmName("ComponentShellProgressKt")

package com.session.core.ui.shell

import com.session.core.BaseApp

fun showShellProgress(blockTouch: Boolean = true) {
    BaseApp.currentShell?.componentProgress?.showProgress(blockTouch)
}

fun hideShellProgress() {
    BaseApp.currentShell?.componentProgress?.hideProgress()
}
