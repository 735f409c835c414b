/*
 * A click listener that asks the delete-subscription endpoint to drop the subscription to this
 * user under a progress dialog, then runs onUpdate.
 */
package com.session.unsubscribes

import android.view.View
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.interfaces.api
import com.garraria.updater.DataResultDynamic

class UnsubscribeUserClickListener(
    private val userId: Int?,
    private val onUpdate: (DataResultDynamic) -> Unit
) : View.OnClickListener {

    override fun onClick(view: View?) {
        showProgress(api.socialApi.deleteUserSubscribe, Args(userId), onUpdate)
    }

}
