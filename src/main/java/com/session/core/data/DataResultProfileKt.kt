/*
 * Derives a profile's own account and company id by matching member_id against its accounts list,
 * and reads role flags from the business_company_role code.
 */
package com.session.core.data

val  DataResultProfile.account:DataResultProfile.DataUserAccount? get() = accounts?.firstOrNull { it.member_id == member_id }

val DataResultProfile.companyId:Int?
    get() = accounts?.firstOrNull { it.member_id == member_id }?.company_id

val DataResultProfile.isAdminRole:Boolean
    get() = business_company_role == 1

/**
 * Admins pass this check too, so code 1 or 2 gives true.
 */
inline val DataResultProfile.isCashierRole:Boolean
    get() = isAdminRole || business_company_role == 2

inline val DataResultProfile.isEditorRole:Boolean
    get() = isAdminRole || business_company_role == 3

@JvmName("accountOf") fun getAccount(profile: DataResultProfile) = profile.account
