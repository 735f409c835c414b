/*
 * Contract to connect custom tabs per an enable flag and open URLs.
 */
package com.session.core.interfaces

import android.content.Context

interface ICustomTabsHelper {
    fun connect(context: Context, enable: Boolean = true)

    fun openCustomTabs(context: Context, url: String, callback: ((String) -> Unit)?)
}
