/*
 * Defines registration requests (company, loyalty, KYC photos and agreements) as lazily built
 * SimpleRequestDynamic objects. Their URL paths and JSON bodies hold %N markers that line up with
 * positions in the arrays the Args helpers build.
 */
package com.session.registration.api

import com.session.core.api.SimpleRequestDynamic
import com.session.core.extensions.json
import com.garraria.jsonobj.JSONArray
import com.garraria.jsonobj.JSONObject
import com.garraria.updater.EMethod

/**
 * Each request is a lazy property, built on first access. This is why postCompany and putCompany
 * can use jsonPost even though it is declared further down.
 */
object RegApi {
    /**
     * The order must match the markers. Index 0 (id) fills %0 in the putCompany path, and indices
     * 1 to 8 fill jsonPost; for example, countryId at index 3 becomes phone_list's country_id.
     */
    @JvmStatic
    fun ArgsPostCompany(id: Int?, name: String, juridicalname: String, countryId: Int?, phone: String, email: String?, site: String?, logo: String?, cityId: Int?): Array<Any?> = arrayOf(id, name, juridicalname, countryId, phone, email, site, logo, cityId)

    // region ************************* Requests **************************

    val postCompany: SimpleRequestDynamic by lazy { SimpleRequestDynamic("RequestGetCompany", "company/add", needSave = true, method = EMethod.Post, container = jsonPost) }

    /**
     * Shares postCompany's body and differs only in method and in its path, which takes the
     * company id from %0.
     */
    val putCompany: SimpleRequestDynamic by lazy { SimpleRequestDynamic("RequestGetCompany", "company/update/%0", needSave = true, method = EMethod.Put, container = jsonPost) }

    val getCompanies by lazy {
        SimpleRequestDynamic("RegApiRequestGetCompanies", "users", needSave = true)
            .apply {
                // Results come from the "accounts" array, and list entries are built by passing
                // "id" and the received values to createList.
                setArrayName("accounts", false)
                functionGetList = { createList("id", *it) }
            }
    }
    val getCompany: SimpleRequestDynamic by lazy { SimpleRequestDynamic("RequestGetCompany", "company", needSave = true).apply { has404fix = true } }

    // endregion
    // *************************** Requests **************************
    // region ************************* Requests Loyalty **************************

    val postLoyaltySettings by lazy { SimpleRequestDynamic("RequestPostLoyaltySettings", "kicks/%0/loyaltySettings", 1, true, EMethod.Post, json().set("values_for_store", false).set("has_advanced", false).set("cashback_value", "%1").set("kickback_value", "%2").set("max_level", "%3").set("need_save", "%4")) }
    /**
     * kicksId fills %0 in the postLoyaltySettings path, and the other four values fill %1 to %4 of
     * its body. values_for_store and has_advanced are always sent as false.
     */
    fun ArgsPostLoyaltySettings(kicksId: Int, cashbackValue: Double, kickbackValue: Double, maxLevel: Int, needSave: Boolean): Array<Any> = arrayOf(kicksId, cashbackValue, kickbackValue, maxLevel, needSave)

    val getKicksStoreBalance by lazy { SimpleRequestDynamic("RequestGetKicksStoreBalance", "kicks/%0/balance", needSave = true) }

    val getLoyaltySettings by lazy { SimpleRequestDynamic("RequestGetloyaltySettings", "kicks/%0/loyaltySettings?has_advanced=false", 1, true) }

    // endregion
    // *************************** Requests Loyalty **************************
    // region ************************* Implementation **************************

    internal val jsonPost by lazy {
        // Phone and country sit in a single-element phone_list, and the email in a single-element
        // email_list, so each call sends at most one of each. %0 is absent because it belongs to
        // the URL.
        json().set("name", "%1").set("juridical_name", "%2").set("phone_list", JSONArray().apply { put(JSONObject().apply { put("phone_number", "%4"); put("country_id", "%3") }) }).set("email_list", JSONArray().apply { put("%5") }).set("site", "%6").set("logo", "%7").set("city", "%8")
    }



    // endregion
    // *************************** Implementation **************************
    // region ************************* KYC *************************

    val getKYCImages by lazy { SimpleRequestDynamic("RequestGetKYCImages", "users/photos") }

    /**
     * The photo goes in as %0 of the body, while deleteKYCImage uses %0 in its path.
     */
    val postKYCImage by lazy { SimpleRequestDynamic("RequestPostKYCImage", "users/photos", method = EMethod.Post, container = json().set("photo", "%0")) }

    val deleteKYCImage by lazy { SimpleRequestDynamic("RequestDeleteKYCImage", "users/photos/%0", method = EMethod.Delete) }

    val authSmsGetPhone: SimpleRequestDynamic by lazy { SimpleRequestDynamic("RequestAuthSmsGetPhone", "users/requestCallAuth", method = EMethod.Post, container = json().set("phone", "%0")) }

    val getAgreements: SimpleRequestDynamic by lazy { SimpleRequestDynamic("RequestGetAgreement", "agreement/company", 0, true) }

    val getAgreement: SimpleRequestDynamic by lazy { SimpleRequestDynamic("RequestGetAgreement_", "agreement/company/%0", 1, false) }

    val postAgreements: SimpleRequestDynamic by lazy { SimpleRequestDynamic("RequestPostAgreement", "agreement/item/%0/sign", method = EMethod.Post) }

    // endregion
    // *************************** KYC **************************
}
