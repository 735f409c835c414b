/*
 * Mutable header page descriptor keyed by a fixed url, with display name, new-item counter
 * defaulting to 0, swipeable defaulting to true, optional icon and an opaque tag.
 */
package com.session.core.interfaces

import android.content.Context
import com.session.core.ui.shell.nav.BaseScreen

open class DataDynamicHeaderPage(val url: String, var name: String, var prefixText: String? = null, var newCounter: Int = 0, var swipeable: Boolean = true, var icon: String? = null, var iconColor: Int? = null, val newCounterStorageId: Int? = null) {
    var tag: Any? = null
    var view: BaseScreen? = null // is attached
    var viewCreator: ((Context) -> BaseScreen)? = null // is detached page
}
