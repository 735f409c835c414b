/*
 * Contract for scanning for a terminal, which suspends the caller, and for building a screen View.
 */
package com.session.core.interfaces

import android.content.Context
import android.view.View

interface IMyqrHelper {
    suspend fun scanForTerminalAsync(context: Context, code: String? = null)
    fun createScreen(context: Context, pageBack: String?, pageNext: String?): View
}
