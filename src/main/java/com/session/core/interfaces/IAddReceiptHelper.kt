/*
 * Contract for starting the add-receipt tunnel from a Context, and for selecting an image tied to
 * a BaseScreen and a DataResultDynamic.
 */
package com.session.core.interfaces

import android.content.Context
import com.session.core.ui.shell.nav.BaseScreen
import com.garraria.updater.DataResultDynamic

interface IAddReceiptHelper {
    fun startAddReceiptTunnel(context: Context)
    fun selectImage(screen: BaseScreen, result: DataResultDynamic)
}
