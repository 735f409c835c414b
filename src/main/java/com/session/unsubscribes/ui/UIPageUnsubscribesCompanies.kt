/*
 * Screen listing company unsubscribes loaded from getCompanyUnsubscribes. Each dynamic entry
 * becomes a DataItemUnsubscribes row. A cancel tap asks for confirmation, then calls
 * deleteFromCompanyUnsubscribes with a progress dialog. On success, that row is excluded and the
 * list refreshed.
 */
package com.session.unsubscribes.ui

import android.content.Context
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.str
import com.session.core.interfaces.api
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.UIRecycle
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.session.core.data.DataItemNoDataFix

class UIPageUnsubscribesCompanies(context:Context):BaseScreen(context)
{
    val listView:UISessionRequestRecycle

    init
    {
        listView = UIRecycle
        listView.setActionListener(UIItemUnsubscribes.ActionDeleteUnsubscribe) { _, _, _data ->

            if (_data is DataItemUnsubscribes)
            {
                DialogMessage.showAreUSureDialog(context, "user_profile_unblock".str, _data.createText()) {

                    // Only the first record's id is sent, and the row is removed only inside the
                    // success callback.
                    api.socialApi.deleteFromCompanyUnsubscribes.showProgress(Args(_data.rawData.getInteger(null, "id")), {

                        // Excluding the item hides the deleted row, and requestUpdate then reloads
                        // the list.
                        listView.addExcludeObject(_data)
                        listView.requestUpdate()
                    })
                }
            }
        }

        // Wraps each company entry into a list item; an empty result shows the no-data stub
        listView.setCustomGetListFunction { _request, _ ->
            val result = _request.getList().mapNotNullTo(ArrayList<Any>()) {item -> (item as? DataItemDynamic)?.let {DataItemUnsubscribes("UIPageUnsubscribesCompanies", it)}}
            // mapNotNullTo drops entries that are not DataItemDynamic, so a result made only of
            // those also gets the stub. Rows use the default flags, which show cancel and no
            // photo.
            if (result.isEmpty())
            {
                result.add(DataItemNoDataFix())
            }
            result
        }
        listView.setData(api.socialApi.getCompanyUnsubscribes)
    }

    override fun onAttachedToWindow()
    {
        super.onAttachedToWindow()
        // The list is requested again on every attach, so returning to the page refetches it.
        listView.requestUpdate()
    }
}
