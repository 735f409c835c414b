/*
 * A click listener that sends the order's store id to the store-unsubscribe endpoint under a
 * progress dialog, then runs onUpdate.
 */
package com.session.unsubscribes

import android.view.View
import com.session.core.data.DataPosts
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.interfaces.api
import com.garraria.updater.DataResultDynamic

class UnsubscribeStoreClickListener(
    private val order: DataPosts.DataPostOrder,
    private val onUpdate: (DataResultDynamic) -> Unit
) : View.OnClickListener {

    override fun onClick(view: View?) {
        showProgress(api.socialApi.postToStoreUnsubscribes, Args(order.store_id), onUpdate)
    }

}
