/*
 * A filter settings panel that receives DataResultDynamic data to set itself up.
 */
package com.session.core.ui.shell.nav

import com.garraria.updater.DataResultDynamic

interface IUIPanelFilterSettings {
    fun setupFilterData(data: DataResultDynamic)
}
