/*
 * Screens expose their UIRequestRecycle list through this getter.
 */
package com.session.core.ui.shell.nav

import com.garraria.recycle.UIRequestRecycle

interface IScreenHasRequestRecycle {
    fun getListView(): UIRequestRecycle
}
