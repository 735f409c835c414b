/*
 * Plugs the partner-registration module into the core. On load it registers itself as the
 * IPartnerRegistrationHelper and maps two URL paths to screen class names. When asked for a
 * registration screen, it builds one.
 */
package com.session.partner_registration

import android.content.Context
import android.view.View
import com.session.core.Urls
import com.session.core.components.ICoreModuleLoader
import com.session.core.extensions.storageNull
import com.session.core.interfaces.IPartnerRegistrationHelper
import com.garraria.modules.Helpers

class ModuleLoader : ICoreModuleLoader(), IPartnerRegistrationHelper {

    companion object {
        /**
         * Nullable Int backed by a storageNull delegate under this key, so reads and writes go
         * through that storage rather than a plain field.
         */
        var lastCountryId: Int? by storageNull<Int>("IPartnerRegistrationHelper_lastCountryId")
    }

    override fun createScreenReqPartner(context: Context, registration: IPartnerRegistrationHelper.DataPartnerRegister): View = UIScreenRegisterOrInvitePartnerOld(
        context,
        registration
    )

    override fun onLoad() {
        Helpers.register("com.session.core.interfaces.IPartnerRegistrationHelper", this)

        Urls.registerUrl("/invite/partner", "com.session.partner_registration.UIScreenRegisterOrInvitePartnerNew")
        Urls.registerUrl("/registration/partner", "com.session.partner_registration.UIScreenRegisterOrInvitePartnerOld")
    }
}
