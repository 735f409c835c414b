/*
 * Lists blocked users, one row per entry of the blocks request, and unblocks a row after the user
 * confirms. Rows are built by customGetListFunction and removal goes through the action listener.
 * A successful unblock and each attach to the window both trigger a reload.
 */
package com.session.unsubscribes.ui

import android.content.Context
import com.session.core.data.DataItemNoDataFix
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.interfaces.getApi
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIRecycle
import com.garraria.updater.DataResultDynamic

class UIPageUnsubscribesUsers(context: Context) : BaseScreen(context) {
    val listView: UISessionRequestRecycle = getUIRecycle(this).also {

        it.setActionListener(UIItemUnsubscribes.ActionDeleteUnsubscribe) { _, _, data ->

            (data as? DataItemUnsubscribes)?.let { item ->

                DialogMessage.showAreUSureDialog(context, getStr("user_profile_unblock"), item.createText()) {
                    // The block is removed by the id read from the row's raw data. On success the
                    // row is excluded at once and the list is reloaded.
                    showProgress(getApi().socialApi.deleteBlock, Args(item.rawData.getInteger(null, "id"))) {
                        getUIRecycle().addExcludeObject(item)
                        getUIRecycle().requestUpdate()
                    }
                }
            }
        }

        it.customGetListFunction = { request, _ ->

            request.getList().let { source ->

                ArrayList<Any>().also {

                    // Entries that are not DataItemDynamic are skipped. If none remain, a
                    // DataItemNoDataFix row stands in for the empty list.
                    for(i in source) {

                        (i as? DataResultDynamic.DataItemDynamic)?.let { item ->

                            DataItemUnsubscribes("UIPageUnsubscribesUsers", item, hasUser = true)

                        }?.also { unsubscribes ->

                            it.add(unsubscribes)
                        }
                    }

                    if(it.isEmpty()) {
                        it.add(DataItemNoDataFix())
                    }
                }
            }
        }

        it.setData(getApi().socialApi.getBlocks)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        listView.requestUpdate()
    }
}
