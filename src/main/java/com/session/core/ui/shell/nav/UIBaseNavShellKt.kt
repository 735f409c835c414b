/*
 * Finds the nearest UINavShell above a view through ViewHelper.SearchParent.
 */
package com.session.core.ui.shell.nav

import android.view.View
import com.session.core.utils.ViewHelper

fun View.searchNavShell(): UINavShell? {
    return ViewHelper.SearchParent(UINavShell::class.java, this)
}

/**
 * Renamed on the JVM because the extension compiles to the same static signature.
 */
@JvmName("searchNavShellOf")
fun searchNavShell(view: View): UINavShell? = view.searchNavShell()
