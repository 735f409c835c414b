/*
 * Declares the contract for a custom View that draws a row of avatars, sized by panelWidth and
 * panelHeight and filled through setData.
 */
package com.session.core.interfaces

import android.content.Context
import android.view.View
import com.garraria.updater.DataResultDynamic

abstract class IUIPanelMultipleAvatars(context: Context) : View(context) {
    abstract var panelWidth: Int
    abstract var panelHeight: Int

    abstract val maxCircleCount: Int

    abstract fun setData(avatars: List<DataResultDynamic>, touchListener: View? = null)
}
