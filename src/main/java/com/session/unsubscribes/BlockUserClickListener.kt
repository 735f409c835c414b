/*
 * A click listener that sends the post author's id to the block endpoint under a progress dialog,
 * then runs onUpdate to refresh the menu's owner.
 */
package com.session.unsubscribes

import android.view.View
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.interfaces.api
import com.garraria.updater.DataResultDynamic

class BlockUserClickListener(
    private val userId: Int?,
    private val onUpdate: (DataResultDynamic) -> Unit
) : View.OnClickListener {

    override fun onClick(view: View?) {
        showProgress(api.socialApi.postAddBlock, Args(userId), onUpdate)
    }

}
