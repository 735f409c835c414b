/*
 * Acts as a module loader that also serves as the API helper, handing out one client object per
 * backend area. Each client is built on first access and the same instance is returned afterwards.
 * When the module loads, it finishes the base loading and then registers itself with Helpers under
 * the IApiHelper interface's full name, which is the only place it publishes itself.
 */
package com.session.api

import com.session.core.interfaces.IApiHelper
import com.session.core.interfaces.IDictionaryApi
import com.session.core.interfaces.IInviteApi
import com.session.core.interfaces.IKicksApi
import com.session.core.interfaces.IMLMPrivilegesApi
import com.garraria.modules.Helpers
import com.garraria.modules.IModuleLoader

class ApiModuleLoader : IModuleLoader(), IApiHelper {
    /**
     * Uses Kotlin's default synchronized lazy, so concurrent first reads still yield one instance.
     * If the constructor throws, the next read tries again.
     */
    override val registrationApi by lazy { RegistrationApi() }
    override val marketGiftApi by lazy { MarketGiftApi() }
    override val stranaApi by lazy { StranaApi() }
    override val marketGiftsApi by lazy { MarketGiftsApi() }
    /**
     * The fully qualified name makes the call reach the class constructor rather than this
     * same-named property.
     */
    override val MLMPrivilegesApi: IMLMPrivilegesApi by lazy { com.session.api.MLMPrivilegesApi() }
    override val simApi by lazy { SimApi() }
    override val metricsApi by lazy { MetricsApi() }
    override val kicksApi: IKicksApi by lazy { KicksApi() }
    override val ratingSessiaApi by lazy { RatingSessiaApi() }
    override val moderateReceiptApi by lazy { ModerateReceiptApi() }
    override val inviteApi: IInviteApi by lazy { InviteApi() }
    override val userApi by lazy { UserApi() }
    override val contactsApi by lazy { ContactsApi() }
    override val marketApi by lazy { MarketApi() }
    override val personalStoreApi by lazy { PersonalStoreApi() }
    override val personalStorePayoutApi by lazy { PersonalStorePayoutApi() }
    override val marketplaceApi by lazy { MarketplaceApi() }
    override val payoutApi by lazy { PayoutApi() }
    override val communitiesApi by lazy { CommunitiesApi() }
    override val socialApi by lazy { SocialApi() }
    override val companyApi by lazy { CompanyApi() }
    override val cpaApi by lazy { CPAApi() }
    override val dictionaryApi: IDictionaryApi by lazy { DictionaryApi() }
    override val clientsApi by lazy { ClientsApi() }
    override val captchaApi by lazy { CaptchaApi() }
    override val notificationSettingsApi by lazy { NotificationSettingsApi() }

    override fun getName(): String = "Api"

    override fun onLoad() {
        // Base loading runs before this object is published to Helpers.
        super.onLoad()
        // The key is a plain string, so it must match the IApiHelper interface's full name exactly
        // to keep lookups by that name working.
        Helpers.register("com.session.core.interfaces.IApiHelper", this)
    }
}
