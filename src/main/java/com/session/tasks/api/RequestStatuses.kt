/*
 * Loads the list of call statuses and appends two local placeholder statuses after a successful
 * load. The raw body is wrapped under a "statuses" key before parsing. Success is judged by the
 * HTTP status alone. The placeholders carry the ids STATUS_PLACEHOLDER_WAITING and
 * STATUS_PLACEHOLDER_CALL, localised names, and the status strings "inqueue" and "active".
 */
package com.session.tasks.api

import com.session.core.Core
import com.session.core.api.RequestUtil
import com.session.tasks.data.DataResultStatuses
import com.garraria.ScreenUtils
import com.garraria.updater.EMethod
import com.garraria.updater.Request

object RequestStatuses : Request<DataResultStatuses>(DataResultStatuses::class.java, "Statuses") {
    override fun getCacheType(): Int {
        return 1
    }

    override fun isNeedSave(vararg args: Any): Boolean {
        return false
    }

    override fun isSuccess(result: Request.Response<DataResultStatuses>): Boolean {
        return result.data.isHttpOk()
    }

    @Throws(InterruptedException::class)
    override fun sendSync(vararg args: Any): DataResultStatuses {
        val url = ApiUrls.CallStatusList()
        val data = RequestUtil.Load(this::class.java.simpleName, DataResultStatuses::class.java,
            url, EMethod.Get, null, false, { o -> "{\"statuses\":$o}" }, null,
            Core.token.get(), true)
        // Placeholders are added only to an OK response and come after the server's statuses; a
        // failed response is returned unchanged.
        if (data != null && data.isHttpOk()) {

            val placeholder = DataResultStatuses.DataResultStatus()
            placeholder.id = DataResultStatuses.STATUS_PLACEHOLDER_WAITING
            placeholder.name = ScreenUtils.getStr("status_inqueue")
            placeholder.status = "inqueue"

            val placeholder2 = DataResultStatuses.DataResultStatus()
            placeholder2.id = DataResultStatuses.STATUS_PLACEHOLDER_CALL
            placeholder2.name = ScreenUtils.getStr("status_call")
            placeholder2.status = "active"

            data.statuses.add(placeholder)
            data.statuses.add(placeholder2)
        }

        return data
    }
}
