/*
 * Adds up to three menu entries, each a localized label paired with a route path, to a list owned
 * by the caller, choosing them by feature tags; it also supplies the group title and a sort value
 * of 10.
 */
package com.session.common

import androidx.annotation.Keep
import com.session.core.extensions.getStr
import com.session.core.interfaces.DataItemOption
import com.session.core.interfaces.IMySessiaPlugin
import com.session.core.utils.Tags
import com.garraria.ScreenUtils

@Keep class ClientMySessiaPlugin: IMySessiaPlugin() {
    override fun getOptions(list: ArrayList<Any?>) {
        // The verification entry shows only when verification is required and not yet done.
        if (Tags.TAG_NEED_KYC_VERIFIED.get() && !Tags.TAG_KYC_VERIFIED.get())
            list.add(DataItemOption(ScreenUtils.getStr("kyc_verification"), "/kyc"))

        if (Tags.TAG_MLM_MENU.get())
            list.add(DataItemOption(ScreenUtils.getStr("select_your_target"), "/salaryrange"))

        if (Tags.TAG_MLM_MENU.get())
            list.add(DataItemOption(ScreenUtils.getStr("recordaudio_list_title"), "/recorder/list"))
    }

    override val title: String get() = getStr("additional_options")

    override val sort: Int get() = 10
}
