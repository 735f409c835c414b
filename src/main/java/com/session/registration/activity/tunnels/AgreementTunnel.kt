/*
 * Gates the flow on agreement signing for the cached profile's company. Items are matched by
 * comparing their company_id with the profile's companyId, and a missing signed flag counts as
 * signed. validateData reports the data valid only when that company has no unsigned agreement.
 * onEnter takes the first unsigned agreement from RegApi.getAgreements' cached data and shows it
 * on the signing screen. Tests.ViewAgreement forces one agreement to be treated as unsigned.
 */
package com.session.registration.activity.tunnels

import android.content.Context
import com.session.core.api.requestProfile
import com.session.core.data.companyId
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.IUserDataTunnel
import com.session.core.utils.Tests
import com.session.registration.api.RegApi
import com.session.registration.ui.UIScreenAgreementSign
import com.garraria.updater.DataResultDynamic

class AgreementTunnel : IUserDataTunnel<DataResultDynamic>(
        RegApi.getAgreements,
        requiredApi = true
) {
    override fun onEnter(context: Context, shell: UINavShell, completion: () -> Unit) {
        var agreement: DataResultDynamic? = null
        // Reads the cached result without a new request; when nothing is cached, no screen is
        // shown and completion runs straight away.
        val agreements = RegApi.getAgreements.cacheData
        if (agreements != null) {
            val companyId = requestProfile.cacheData?.companyId
            agreements.itterate("items") { occurence ->
                if (occurence.getInteger(0, "company_id") == companyId) {
                    val logo = occurence.getString(null, "logo")
                    occurence.itterate("agreements") { fi ->
                        // Tests.ViewAgreement forces the next agreement to be shown once
                        if (Tests.ViewAgreement || fi.getBoolean(true, "signed") == false) {
                            Tests.ViewAgreement = false
                            // Only the first unsigned agreement is copied; later ones are still
                            // visited but not kept.
                            if (agreement == null) {
                                agreement = fi.copy()
                                fi.setString(logo, "logo")
                            }
                        }
                    }
                }
            }
        }
        val dr = agreement
        // The completion goes to the signing screen's callback, so the flow continues only once
        // that screen calls it.
        if(dr != null) shell.resetContent(UIScreenAgreementSign(context, dr){ completion() })
        else completion()
    }

    override fun validateData(data: DataResultDynamic): Boolean {
        val companyId = requestProfile.cacheData?.companyId
        // needSign starts from the test flag and turns true for any unsigned agreement of the
        // matching company; for example, agreements with signed true and false give needSign true,
        // so this returns false.
        var needSign: Boolean = Tests.ViewAgreement
        data.itterate("items") { occurence ->
            if (occurence.getInteger(0, "company_id") == companyId) {
                occurence.itterate("agreements") { fi ->
                    needSign = needSign || fi.getBoolean(true, "signed") == false
                }
            }
        }
        return !needSign
    }
}
