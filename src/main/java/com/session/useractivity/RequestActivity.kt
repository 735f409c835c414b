/*
 * Defines the activity-statistics request: a POST to the domain's "stat/activity" path, with a
 * JSON body whose "period" field is the first argument.
 */
package com.session.useractivity

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.JsonBuilder

object RequestActivity: RequestDynamic() {

    override fun getMethod(vararg args: Any?): EMethod {
        return EMethod.Post
    }

    override fun getContainer(vararg args: Any?): Any? {
        return JsonBuilder.create()
            .set("period", args[0])
            .toString()
    }

    override fun getUrl(vararg args: Any?): String {
        return CoreConst.Domain() + "stat/activity"
    }
}
