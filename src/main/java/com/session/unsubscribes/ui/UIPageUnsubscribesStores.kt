/*
 * Shows the stores the user has unsubscribed from, each followed by the users unsubscribed within
 * that store, and removes any row after the user confirms. The list is set up once at
 * construction: setData binds it to the store-unsubscribes request, customGetListFunction flattens
 * each response into rows, and the action listener handles removal. A successful removal and each
 * attach to the window both reload the list, so the page follows server state.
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

class UIPageUnsubscribesStores(context: Context) : BaseScreen(context) {
    val listView: UISessionRequestRecycle = getUIRecycle(this).also {

        // Non-DataItemUnsubscribes data is ignored, and no request is sent unless the dialog is
        // confirmed.
        it.setActionListener(UIItemUnsubscribes.ActionDeleteUnsubscribe) { _, _, data ->

            (data as? DataItemUnsubscribes)?.let { item ->

                DialogMessage.showAreUSureDialog(context, getStr("user_profile_unblock"), item.createText()) {

                    val store_id = item.rawData.getInteger(null, "id")
                    // Only rows built with a second raw object yield a user id. Store header rows
                    // are built without one, so they take the whole-store branch.
                    val user_id = item.rawData2?.getInteger(null, "id")

                    // A user entry inside a store removes only that user, otherwise the whole store is removed
                    if (store_id != null && user_id != null) {
                        showProgress(getApi().socialApi.deleteFromStoreUserUnsubscribes, Args(store_id, user_id)) {
                            // Excluding the row hides it at once, and requestUpdate then reloads
                            // the list from the server.
                            getUIRecycle().addExcludeObject(item)
                            getUIRecycle().requestUpdate()
                        }
                    } else {
                        showProgress(getApi().socialApi.deleteFromStoreUnsubscribes, Args(store_id)) {
                            getUIRecycle().addExcludeObject(item)
                            getUIRecycle().requestUpdate()
                        }
                    }
                }
            }
        }

        it.customGetListFunction = { request, _ ->

            request.getList().let { source ->

                ArrayList<Any>().also {

                    for(entry in source) {

                        // Rows are collected per entry, so an entry that is not a DataItemDynamic
                        // adds nothing.
                        val storeRows = ArrayList<Any>()

                        (entry as? DataResultDynamic.DataItemDynamic)?.let { store ->

                            // Each store is followed by its unsubscribed users
                            store.createList("id", "users", null).map { user ->

                                DataItemUnsubscribes("UIPageUnsubscribesStores", store, user, hasUser = true)

                            }.also {

                                // The header comes first, then the users: a store with two users
                                // gives three rows (store, user, user).
                                storeRows.add(DataItemUnsubscribes("UIPageUnsubscribesStores", store))
                                if(it.isEmpty() == false) {
                                    storeRows.addAll(it)
                                }
                            }
                        }

                        it.addAll(storeRows)
                    }

                    // An empty result, including one where no entry parsed, shows a single
                    // DataItemNoDataFix row instead of a blank list.
                    if(it.isEmpty()) {
                        it.add(DataItemNoDataFix())
                    }
                }
            }
        }

        it.setData(getApi().socialApi.getStoreUnsubscribes)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        listView.requestUpdate()
    }
}
