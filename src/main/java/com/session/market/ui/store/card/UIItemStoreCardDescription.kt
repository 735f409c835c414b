/*
 * Shows a store card's subtitle, description and site together in one padded `TextView`. `setData`
 * joins whichever of the three fields are present, separated by blank lines, and colours the links
 * in the description and site. Link taps are passed to `CoreStarter.openSome` with the tapped
 * string.
 */
package com.session.market.ui.store.card

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.widget.TextView

import com.session.core.extensions.getWithLinks
import com.session.core.extensions.notEmpty
import com.session.core.utils.CoreStarter
import com.session.core.utils.PaintsSessia
import com.garraria.CharsStyler
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.strings.LinkClickMethod
import com.garraria.updater.BaseViewItem

@SuppressLint("ResourceType")
class UIItemStoreCardDescription(context: Context) : BaseViewItem<DataItemStoreCardDescription>(context) {

    private val textDescription = TextView(context).apply {
        id = 1
        PaintsSessia.SetBlack(this, 16)
        setLinkTextColor(0xFF613BFE.toInt())

        // Handles link taps itself instead of leaving them to the default text behaviour, and
        // opens the tapped string through `CoreStarter`.
        movementMethod = LinkClickMethod.getInstance { str, ty ->
            CoreStarter.openSome(context, str)
        }
    }

    init {
        setBackgroundColor(Color.WHITE)
        addView(textDescription, LPR.createMW().margins(RealSizes.d20, RealSizes.d8, RealSizes.d20, RealSizes.d8).get())
    }

    override fun setData(data: DataItemStoreCardDescription) =
        data.data.let {
            CharsStyler.create().run {
                val subTitle = it.getString(null, "sub_title")
                if (subTitle != null)
                    append(subTitle)

                val description = it.getString(null, "description")
                if (description != null) {
                    // A separator is added only after a part that was actually appended, so the
                    // text never starts with blank lines. For example, when only a site is
                    // present, it appears alone.
                    if (subTitle != null)
                        append("\n\n")

                    append(description.getWithLinks(0xFF613BFE.toInt()))
                }
                val site = it.getString(null, "site")?.notEmpty()
                if (site != null) {
                    if (subTitle != null || description != null)
                        append("\n\n")

                    append(site.getWithLinks(0xFF613BFE.toInt()))
                }

                // Replaces the whole text on every bind, because a new styler is created for each
                // call.
                textDescription.text = get()
            }
        }
}
