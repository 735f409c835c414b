/*
 * A white filter-settings panel that shows its data as text; each click on that text bumps the
 * "counter" integer and redraws it.
 */
package com.session.core.ui.shell.nav

import android.content.Context
import android.graphics.Color
import com.session.core.extensions.click
import com.garraria.updater.DataResultDynamic

class SimpleUIPanelFilterSettings(context: Context): BaseScreen(context), IUIPanelFilterSettings
{
    // Must be set through setupFilterData before the text is clicked, since the click handler
    // reads it.
    lateinit var data: DataResultDynamic
    init
    {
        getUIText().click {
            data.setInteger(data.getInteger(0,"counter")+1, "counter")
            // Passing the same data back re-renders the text with the new counter.
            setupFilterData(data)
        }

        setBackgroundColor(Color.WHITE)
    }

    override fun setupFilterData(data: DataResultDynamic)
    {
        this.data = data
        getUIText().text = data.toString()
    }

}
