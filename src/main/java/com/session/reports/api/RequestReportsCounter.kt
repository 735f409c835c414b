/*
 * Requests a counter history as a GET URL built from up to five arguments. The period and delta
 * flag are hard casts, so they must be a String and a Boolean, while report and account are
 * dropped from the query when null or of another type.
 */
package com.session.reports.api

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.garraria.updater.EMethod

object RequestReportsCounter : RequestDynamic() {
    override fun getCacheType(): Int {
        return 2
    }

    override fun getDomainArgsCount(): Int {
        return 5
    }

    override fun isNeedSave(vararg values: Any?): Boolean {
        return true
    }

    override fun getMethod(vararg values: Any?): EMethod {
        return EMethod.Get
    }

    override fun getUrl(vararg values: Any?): String {
        return getReportCounterUrl(values[0] as String, values[1] as Boolean, values[2] as? String, values[3] as? Int)
    }

    override fun getContainer(vararg values: Any?): Any? {
        return null
    }

    private fun getReportCounterUrl(period: String?, delta: Boolean, report: String?, account: Int?): String {
        // For example period day, delta false, no report and account 3 give
        // counterHistory/v2?period=day&delta=false&account=3.
        return CoreConst.Domain() + "users/counterHistory/v2?period=$period&delta=$delta" + (if (report != null) "&report=$report" else "") + (if (account != null) "&account=$account" else "")
    }
}
