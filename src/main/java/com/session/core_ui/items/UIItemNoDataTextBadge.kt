/*
 * Shows a DataItemNoDataTextBadge as a single centered TextView with a rounded background. setData
 * rebuilds everything it uses on every bind: the margins from topOffset, the click listener, and
 * styled text made of the title, the message and, when the item is clickable, an external-link
 * icon. The TextView is built once and added in init, so repeated binds reuse the same view.
 */
package com.session.core_ui.items

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import com.session.core.createGridRoundDrawable
import com.session.core.ui.ResourceIcon
import com.session.core.utils.PaintsSessia
import com.garraria.CharsStyler
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

class UIItemNoDataTextBadge (context: Context):BaseViewItem<DataItemNoDataTextBadge>(context){

    private val text:TextView = TextView(context).also {
        PaintsSessia.SetBlack(it, 16)
        it.setPadding(RealSizes.d16, RealSizes.d32,  RealSizes.d16, RealSizes.d32)
        it.gravity = Gravity.CENTER
        it.background = createGridRoundDrawable()
    }


    override fun setData(data: DataItemNoDataTextBadge) {
        // The top margin comes from data.topOffset, which defaults to d32; the other margins stay
        // fixed.
        text.layoutParams = LPR.createMW()
            .margins(RealSizes.d32, data.topOffset,  RealSizes.d32, RealSizes.d32)
            .get()
        setOnClickListener(data.listener)

        text.text = CharsStyler.create()
            .let {
                // The two blank lines go in only when a non-blank message follows. For a title "A"
                // with message "", the text is "A" followed by nothing visible.
                if(data.title != null) {
                    it.append(data.title, 18, "OpenSans-SemiBold.ttf", -7182620)
                    if(data.message?.isBlank() == false) {
                        it.appendLine(16)
                        it.appendLine(16)
                    }
                }

                if(data.message != null) {
                    it.append(data.message, 16, Color.BLACK)

                    // The icon follows the message after a space, and only when the item has a
                    // listener; without a message, no icon is shown even if a listener is set.
                    if(data.listener!= null) {
                        it.append(" ")
                        it.append(
                            ResourceIcon(
                                text,
                                "icon_external_link_svg",
                                RealSizes.d22,
                                RealSizes.d22,
                                -7182620
                            ).also { icon ->
                                icon.verticalOffset = RealSizes.d4
                            }
                        )
                    }
                }

                // Returns the styler itself so that get() builds the final text.
                it
            }
            .get()
    }

    init {
        addView(text)
    }
}
