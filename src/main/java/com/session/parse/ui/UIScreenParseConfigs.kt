/*
 * Lists the rows of Parse.parseConfigs in a filterable list and pushes
 * UIScreenParseConfigTextEditor for the tapped row. Each time the screen is attached, the list
 * asks for an update. If construction throws, Create logs the exception and returns UIScreenError
 * in its place.
 */
package com.session.parse.ui

import android.content.Context
import android.view.View
import com.session.core.toContent
import com.session.core.ui.UIScreenError
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.setDefaultFilter
import com.session.parse.Parse
import com.session.parse.api.DataParseConfig
import com.garraria.Logger

/**
 * The Configs rows; a tap opens the value in the text editor.
 */
class UIScreenParseConfigs private constructor(context: Context) : BaseScreen(context), IScreenFilter {

    private val listView: UISessionRequestRecycle = getUIRecycle()

    init {
        listView.setData(Parse.parseConfigs)
        // Items that are not DataParseConfig are ignored on tap.
        listView.setOnItemClick { _, _, item ->
            (item as? DataParseConfig)?.let { toContent(UIScreenParseConfigTextEditor.Create(context, it)) }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Back from the editor shows the saved value.
        listView.requestUpdate()
    }

    override fun getTitle(): CharSequence = "Конфиги"

    override fun getPlaceholder(): CharSequence? = null

    override fun setFilter(s: String?) {
        // The filter text, null included, is handed to the list's default filtering.
        setDefaultFilter(listView, s)
    }

    companion object {
        fun Create(context: Context): View {
            return try {
                UIScreenParseConfigs(context)
            } catch (e: Exception) {
                Logger.send(e)
                UIScreenError(context)
            }
        }
    }
}
