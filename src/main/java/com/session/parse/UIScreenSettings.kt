/*
 * Shows a white screen holding one list, whose adapter is a fresh SettingsHelper.List built by
 * update. update runs once at construction and again each time handle gets RequestUpdateSettings;
 * a tap hands the tapped view to the item's action.
 */
package com.session.parse

import android.content.Context
import android.graphics.Color
import com.session.core.interfaces.DataItemSetting
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIRecycle

/**
 * The admin settings (/admin): the entries of SettingsHelper.List, built again whenever an entry
 * asks for it with RequestUpdateSettings.
 */
class UIScreenSettings(context: Context) : BaseScreen(context) {

    private val listView: UISessionRequestRecycle = getUIRecycle()

    init {
        setBackgroundColor(Color.WHITE)
        // Items that are not DataItemSetting, or that have no action, do nothing on tap.
        listView.setOnItemClick { view, _, item ->
            (item as? DataItemSetting)?.action?.invoke(view)
        }
        update()
    }

    private fun update() {
        listView.setAdapter(SettingsHelper.List())
    }

    override fun getTitle(): CharSequence = "Admin"

    override fun getInAppUrl(): String = "/admin"

    override fun handle(code: Int, o: Any?) {
        if (code == SettingsHelper.RequestUpdateSettings)
            update()
    }
}
