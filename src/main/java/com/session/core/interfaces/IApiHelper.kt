/*
 * Gathers one read-only accessor per backend API group, so callers reach every API through a
 * single object. The groups range from users, contacts and dictionaries to market, gifts, payouts,
 * communities and captcha. Each property's type is its own interface, so a caller depends only on
 * the group it uses.
 */
package com.session.core.interfaces

interface IApiHelper {
    val userApi: IUserApi
    val registrationApi: IRegistrationApi
    val contactsApi: IContactsApi
    val clientsApi: IClientsApi
    val dictionaryApi: IDictionaryApi
    val notificationSettingsApi: INotificationSettingsApi
    val inviteApi: IInviteApi
    val captchaApi: ICaptchaApi
    val marketApi: IMarketApi
    val marketGiftApi: IMarketGiftApi
    val marketGiftsApi: IMarketGiftsApi
    val metricsApi: IMetricsApi
    val payoutApi: IPayoutApi
    val marketplaceApi: IMarketplaceApi
    val personalStoreApi: IPersonalStoreApi
    val companyApi: ICompanyApi
    val cpaApi: ICPAApi
    val ratingSessiaApi: IRatingSessiaApi
    val MLMPrivilegesApi: IMLMPrivilegesApi
    val moderateReceiptApi: IModerateReceiptApi
    val simApi: ISimApi
    val communitiesApi: ICommunitiesApi
    val personalStorePayoutApi: IPersonalStorePayoutApi
    val kicksApi: IKicksApi
    val socialApi: ISocialApi
    val stranaApi: IStranaApi
}
