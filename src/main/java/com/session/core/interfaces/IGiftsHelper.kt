/*
 * Declares a factory that builds a BaseScreen from an IMapsHelper.IScreenMapsMarketsNear, one
 * DataResultDynamic and the full list of them.
 */
package com.session.core.interfaces

import android.content.Context
import com.session.core.ui.shell.nav.BaseScreen
import com.garraria.updater.DataResultDynamic

interface IGiftsHelper {
    fun createKickScreen(context: Context, near: IMapsHelper.IScreenMapsMarketsNear, dynamic: DataResultDynamic, listAll: ArrayList<DataResultDynamic>, countItems: Int = 0): BaseScreen
}
