/*
 * A searchable screen listing screenshot support messages taken from Parse.parseScreenShots. Its
 * rows are drawn by ScreenShotItemView, which the companion's init registers by the
 * DataParseSupportMessage class rather than by a subtype string. The list is refreshed each time
 * the screen is attached, and search text arriving through setFilter is handed to setDefaultFilter
 * for the same list.
 */
package com.session.parse.ui

import android.content.Context
import com.session.core.extensions.getStr
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core.ui.shell.nav.setDefaultFilter
import com.session.parse.Parse
import com.session.parse.api.DataParseSupportMessage
import com.garraria.shorts.LPR
import com.garraria.updater.ListVisualizer

class UIScreenParseScreenShots(context: Context) : BaseScreen(context), IScreenFilter {

    val listView = UISessionRequestRecycle(context)

    init {

        // The list reads from the shared Parse.parseScreenShots source, so the filter and refresh
        // below act on that source's data.
        listView.setData(Parse.parseScreenShots)

        addView(listView, LPR.create().get())
    }

    override fun getTitle(): CharSequence =
        "Скриншоты"

    override fun handle(what: Int, o: Any?) {
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        listView.requestUpdate()
    }

    override fun getPlaceholder(): CharSequence =
        getStr("search")

    override fun getIcons(): ArrayList<DataShellIcon>? =
        null

    /**
     * The text may be null and is passed to setDefaultFilter unchanged.
     */
    override fun setFilter(text: String?) {
        setDefaultFilter(listView, text)
    }

    companion object {
        init {

            ListVisualizer.Register(
                    DataParseSupportMessage::class.java
            ) { context -> ScreenShotItemView(context) }

        }
    }
}
