/*
 * Shows a three-column grid of users tied to one store, loaded from searchByStore with the
 * storeId. A custom list function retypes each result to the shared friend card with a d8 offset,
 * and the in-app URL carries the store id, for example "/friends/store/7".
 */
package com.session.friends.ui

import android.content.Context
import com.session.core.extensions.getStr
import com.session.core.interfaces.api
import com.session.core.interfaces.coreUiItemFriend
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIRecycle
import com.garraria.RealSizes
import com.garraria.updater.DataResultDynamic

class UIScreenFriendsByStore(context: Context, private val storeId: Int) : BaseScreen(context) {

    private val listView = getUIRecycle().apply {
        setGrid(3)

        setCustomGetListFunction { request, args ->
            val list = request.getList(*args)
            list.forEach {
                if(it is DataResultDynamic.DataItemDynamic) {
                    it.subtype = coreUiItemFriend.subtypeCardFriend
                    it.itemOffset = RealSizes.d8
                }
            }
            list
        }

        setData(api.userApi.searchByStore, storeId)
    }

    override fun getInAppUrl(): String = "/friends/store/$storeId"

    override fun getTitle(): CharSequence? = getStr("friends")
}
