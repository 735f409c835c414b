/*
 * Base screen that shows subscriptions in a three-column grid. Its list hook gets rows through the
 * request's getList and changes each dynamic item in place: it gets the subscribe subtype, grid
 * padding, and the recycler's counter association stored under counter_key. Rows that are not
 * dynamic items pass through unchanged. Subclasses reach the configured grid through listView.
 */
package com.session.friends.ui

import android.content.Context
import com.session.core.AppConst
import com.session.core.interfaces.getCoreUiItemFriend
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIRecycle
import com.garraria.updater.DataResultDynamic

open class BaseUIScreenSubscribes(context: Context)
    : BaseScreen(context)
{
    protected val listView: UISessionRequestRecycle

    init {
        val i = getUIRecycle(this)
        i.grid = 3
        i.customGetListFunction = { it, args ->
            val result       = it.getList(*args)
            result.forEach { ic ->
                val item = ic as? DataResultDynamic.DataItemDynamic ?: return@forEach
                item.subtype    = getCoreUiItemFriend().subtypeSubscribe
                item.itemOffset = AppConst.GridPadding1
                item.setString(i.associatedWithCounter, "counter_key")
            }
            result
        }
        listView = i
    }
}
