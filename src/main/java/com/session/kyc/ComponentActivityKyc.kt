/*
 * Activity component that reacts the first time it sees a successful user tags request. If the
 * tags say KYC is required but not verified, it shows a warning dialog whose button opens the /kyc
 * screen.
 */
package com.session.kyc

import com.session.core.activity.BaseActivity
import com.session.core.components.IComponentActivity
import com.session.core.dialog.DialogMessage
import com.session.core.extensions.getStr
import com.session.core.interfaces.api
import com.session.core.runUrl
import com.session.core.utils.Tags
import com.garraria.CharsStyler

class ComponentActivityKyc(val activity: BaseActivity) : IComponentActivity(activity) {
    private var isFirstHandle = true

    private fun kycDialog() {
        val kycRequired: Boolean = Tags.TAG_NEED_KYC_VERIFIED.get()
        val kycVerified: Boolean = Tags.TAG_KYC_VERIFIED.get()

        if (kycRequired && !kycVerified) {
            // The message is split on %: the text before the first % is plain and the text after
            // it is bold. A missing part becomes empty, and anything after a second % is dropped.
            val message = getStr("dialog_kyc_info_message").split("%")
            DialogMessage.show(
                activity,
                getStr("warning"),
                CharsStyler.create()
                    .append(message.getOrNull(0) ?: "")
                    .appendBold(message.getOrNull(1) ?: "")
                    .get(),
                true,
                getStr("button_pass").toUpperCase()
            ) {
                runUrl("/kyc")
            }
        }
    }

    override fun handle(idRequest: Int, data: Any?) {
        if (api.userApi.requestTags.hasOKEvent(idRequest) && isFirstHandle) {
            kycDialog()
            // Cleared even when no dialog was shown, so later tag responses are never checked
            // again.
            isFirstHandle = false
        }
    }

}
