/*
 * Shows a given user's mutual friends in a three-column grid. They are loaded from the social
 * API's mutualFriend request with userId as the only argument. A custom list function rebuilds the
 * items from that request each time. It marks every dynamic item to render as a friend card with
 * grid padding and passes other item types through unchanged.
 */
package com.session.friends.ui

import android.content.Context
import androidx.annotation.Keep
import com.session.core.AppConst
import com.session.core.extensions.getStr
import com.session.core.interfaces.api
import com.session.core.interfaces.coreUiItemFriend
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIRecycle
import com.garraria.updater.DataResultDynamic

@Keep
class UIScreenMutualFriends(context: Context, private val userId: Int) : BaseScreen(context) {
    private val request = api.socialApi.mutualFriend
    init {
        getUIRecycle().apply {
            setGrid(3)
            setData(this@UIScreenMutualFriends.request, userId)
            // The function ignores its own request parameter and always reads this screen's
            // request with the args it receives.
            setCustomGetListFunction { _, args ->
                ArrayList<Any>().also { list ->
                    list.addAll(this@UIScreenMutualFriends.request.getList(*args).also { items ->
                        items.filterIsInstance<DataResultDynamic.DataItemDynamic>().forEach {
                            it.subtype = coreUiItemFriend.subtypeCardFriend
                            it.setItemOffset(AppConst.GridPadding1)
                        }
                    })
                }
            }
        }
    }
    override fun getTitle() = "mutual_friends".getStr()
    /**
     * The in-app link carries userId, so it points back to this same user's list.
     */
    override fun getInAppUrl() = "/friends/mutual/$userId"
}
