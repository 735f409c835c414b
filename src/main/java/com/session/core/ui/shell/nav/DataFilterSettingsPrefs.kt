/*
 * Options for a filter settings control: its icon, whether that icon closes settings, and saving
 * on close.
 */
package com.session.core.ui.shell.nav

import com.session.core.R

class DataFilterSettingsPrefs(val icon: Any = R.drawable.ic_settings,
                              val iconCanCloseSettings: Boolean = true,
                              val alwaysSaveFilterAfterClosing: Boolean = true)
//----------------------------------------------------------------------------
