/*
 * Screens that accept a DataResultDynamic update implement this single callback.
 */
package com.session.core.ui.shell.nav

import com.garraria.updater.DataResultDynamic

interface IScreenCanReceiveUpdate {
    fun onReceiveUpdate(data: DataResultDynamic)
}
