/*
 * Maps the /kyc URL to the verification screen on load, and supplies one KYC activity component
 * for each activity the core asks about.
 */
package com.session.kyc

import com.session.core.Urls
import com.session.core.activity.BaseActivity
import com.session.core.components.IComponentActivity
import com.session.core.components.ICoreModuleLoader

@Suppress("unused")
class ModuleLoader : ICoreModuleLoader() {
    override fun onLoad() {
        super.onLoad()
        Urls.registerUrl("/kyc", "com.session.kyc.UIScreenKYCVerification")
    }

    override fun getName(): String
        = "kyc"

    override fun searchComponentActivity(context: BaseActivity): List<IComponentActivity>? {
        return listOf(ComponentActivityKyc(context))
    }
}
