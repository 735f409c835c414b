/*
 * A click listener that sends the company id to the company-unsubscribe endpoint under a progress
 * dialog, then runs onUpdate.
 */
package com.session.unsubscribes

import android.view.View
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.interfaces.api
import com.garraria.updater.DataResultDynamic

class UnsubscribeCompanyClickListener(
    private val companyId: Int?,
    private val onUpdate: (DataResultDynamic) -> Unit
) : View.OnClickListener {

    override fun onClick(view: View?) {
        showProgress(api.socialApi.postToCompanyUnsubscribes, Args(companyId), onUpdate)
    }

}
