/*
 * A click listener that sends the order's store id together with the user id to the store-user
 * unsubscribe endpoint under a progress dialog, then runs onUpdate.
 */
package com.session.unsubscribes

import android.view.View
import com.session.core.data.DataPosts
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.interfaces.api
import com.garraria.updater.DataResultDynamic

class UnsubscribeStoreUserClickListener(
    private val order: DataPosts.DataPostOrder,
    private val userId: Int?,
    private val onUpdate: (DataResultDynamic) -> Unit
) : View.OnClickListener {

    override fun onClick(view: View?) {
        showProgress(
            api.socialApi.postToStoreUserUnsubscribes,
            Args(order.store_id, userId),
            onUpdate
        )
    }

}
