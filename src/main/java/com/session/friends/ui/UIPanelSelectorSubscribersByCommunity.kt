/*
 * Two-option toggle bar for all subscribers or only my friends, shown as two equal-width checkable
 * cells in a horizontal row. A click sets currentIndex: 0 for the all-subscribers cell and 1 for
 * the other. The setter syncs both checked flags and fires onChangeIndex only when the index
 * actually changes.
 */
package com.session.friends.ui

import android.content.Context
import android.widget.LinearLayout
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.garraria.RealSizes
import com.garraria.shorts.LPL

class UIPanelSelectorSubscribersByCommunity(context: Context)
    : LinearLayout(context)
{
    private val uiWhole : CheckableTextCell
    private val uiFriends: CheckableTextCell

    init {
        uiWhole = CheckableTextCell(context).apply {
            text = getStr("subscriptions_all_subscribers")
            checked = true
            click { onClick(this@apply) }
        }

        uiFriends = CheckableTextCell(context).apply {
            text = getStr("subscriptions_my_friends")
            checked = false
            click { onClick(this@apply) }
        }

        setBackgroundColor(-1)
        orientation = HORIZONTAL
        addView(uiWhole, LPL.create(0, heightPanel)
            .marginLeft(marginPanel).weight(1f).get())
        addView(uiFriends, LPL.create(0, heightPanel)
            .marginRight(marginPanel).weight(1f).get())
    }

    /**
     * Matches the two cells; the valid indices are 0 and 1.
     */
    val length: Int = 2

    /**
     * Set onChangeIndex before changing currentIndex; assigning the current value again does
     * nothing, so clicking the already-checked cell fires no callback.
     */
    var onChangeIndex: ((Int) -> Unit)? = null
    var currentIndex: Int = 0
        set(value)
        {
            if (field != value)
            {
                field = value
                uiWhole.checked = value == 0
                uiFriends.checked = value == 1
                onChangeIndex?.invoke(value)
            }
        }

    private fun onClick(it: CheckableTextCell) {
        currentIndex = if (uiWhole == it) 0 else 1
    }

    companion object {
        val heightPanel = RealSizes.d40
        private val marginPanel = RealSizes.d20
    }
}
