package com.session.api

import com.session.core.interfaces.IApiHelper
import com.garraria.modules.Helpers
import com.garraria.modules.IModuleLoader

/**
 * Module that exposes every API object through IApiHelper; each API is built only when its getter
 * is first called.
 */
class ApiModuleLoader : IModuleLoader(), IApiHelper {
    /**
     * lazy with the default mode is synchronized, so each API is constructed at most once even
     * when first requested from several threads at once.
     */
    private val registrationApi = lazy { RegistrationApi() }
    private val marketGiftApi = lazy { MarketGiftApi() }
    private val stranaApi = lazy { StranaApi() }
    private val marketGiftsApi = lazy { MarketGiftsApi() }
    private val mlmPrivilegesApi = lazy { MLMPrivilegesApi() }
    private val simApi = lazy { SimApi() }
    private val metricsApi = lazy { MetricsApi() }
    private val kicksApi = lazy { KicksApi() }
    private val ratingSessiaApi = lazy { RatingSessiaApi() }
    private val moderateReceiptApi = lazy { ModerateReceiptApi() }
    private val inviteApi = lazy { InviteApi() }
    private val userApi = lazy { UserApi() }
    private val contactsApi = lazy { ContactsApi() }
    private val marketApi = lazy { MarketApi() }
    private val personalStoreApi = lazy { PersonalStoreApi() }
    private val personalStorePayoutApi = lazy { PersonalStorePayoutApi() }
    private val marketplaceApi = lazy { MarketplaceApi() }
    private val payoutApi = lazy { PayoutApi() }
    private val communitiesApi = lazy { CommunitiesApi() }
    private val socialApi = lazy { SocialApi() }
    private val companyApi = lazy { CompanyApi() }
    private val cpaApi = lazy { CPAApi() }
    private val dictionaryApi = lazy { DictionaryApi() }
    private val clientsApi = lazy { ClientsApi() }
    private val captchaApi = lazy { CaptchaApi() }
    private val notificationSettingsApi = lazy { NotificationSettingsApi() }

    override val name: String
        get() = "Api"

    override fun onLoad() {
        // Base loading runs first; this module is registered with Helpers only after that.
        super.onLoad()
        // The key is the interface's fully qualified name as a plain string, so it will not follow
        // a rename or move of IApiHelper.
        Helpers.register("com.session.core.interfaces.IApiHelper", this)
    }

    /**
     * Every getter returns the same cached instance on each call; the first call pays the
     * construction cost.
     */
    override fun getCaptchaApi(): CaptchaApi = captchaApi.value

    override fun getClientsApi(): ClientsApi = clientsApi.value

    override fun getCommunitiesApi(): CommunitiesApi = communitiesApi.value

    override fun getCompanyApi(): CompanyApi = companyApi.value

    override fun getContactsApi(): ContactsApi = contactsApi.value

    override fun getCpaApi(): CPAApi = cpaApi.value

    override fun getDictionaryApi(): DictionaryApi = dictionaryApi.value

    override fun getInviteApi(): InviteApi = inviteApi.value

    override fun getKicksApi(): KicksApi = kicksApi.value

    override fun getMLMPrivilegesApi(): MLMPrivilegesApi = mlmPrivilegesApi.value

    override fun getMarketApi(): MarketApi = marketApi.value

    override fun getMarketGiftApi(): MarketGiftApi = marketGiftApi.value

    override fun getMarketGiftsApi(): MarketGiftsApi = marketGiftsApi.value

    override fun getMarketplaceApi(): MarketplaceApi = marketplaceApi.value

    override fun getMetricsApi(): MetricsApi = metricsApi.value

    override fun getModerateReceiptApi(): ModerateReceiptApi = moderateReceiptApi.value

    override fun getNotificationSettingsApi(): NotificationSettingsApi = notificationSettingsApi.value

    override fun getPayoutApi(): PayoutApi = payoutApi.value

    override fun getPersonalStoreApi(): PersonalStoreApi = personalStoreApi.value

    override fun getPersonalStorePayoutApi(): PersonalStorePayoutApi = personalStorePayoutApi.value

    override fun getRatingSessiaApi(): RatingSessiaApi = ratingSessiaApi.value

    override fun getRegistrationApi(): RegistrationApi = registrationApi.value

    override fun getSimApi(): SimApi = simApi.value

    override fun getSocialApi(): SocialApi = socialApi.value

    override fun getStranaApi(): StranaApi = stranaApi.value

    override fun getUserApi(): UserApi = userApi.value
}
