/*
 * A filter screen that also supplies a settings panel, builds and receives its DataResultDynamic
 * data, and may provide stored preferences.
 */
package com.session.core.ui.shell.nav

import com.garraria.updater.DataResultDynamic

interface IScreenFilterSettings:IScreenFilter {
    fun createFilterSettingsView():IUIPanelFilterSettings
    fun submitFilterSettingsData(data: DataResultDynamic)
    fun createFilterSettingsData():DataResultDynamic
    fun getFilterSettingsPrefs():DataFilterSettingsPrefs?
}
