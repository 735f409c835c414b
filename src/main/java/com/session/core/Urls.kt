package com.session.core

import android.content.Context
import com.session.core.ui.shell.nav.INavShell

/**
 * Plain accessors throw on a missing or wrongly typed argument; Opt ones return null.
 */
val Array<Any>.intArg0 get() = this[0] as Int

val Array<Any>.intArgOpt0 get() = getOrNull(0) as? Int

val Array<Any>.stringArg0 get() = this[0] as String

val Array<Any>.intArg1 get() = this[1] as Int

val Array<Any>.intArgOpt1 get() = getOrNull(1) as? Int

fun String.runUrl(shell: INavShell? = Urls.shellMain()) {
    // Foreground activity first, then the shell's context, then the app.
    val context: Context = BaseApp.currentActivity ?: shell?.context ?: BaseApp.current
    Urls.runAnyUrl(context, this, shell)
}
