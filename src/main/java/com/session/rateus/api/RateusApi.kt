/*
 * Holds lazily created request definitions for the rate-us feedback endpoint: one with two
 * placeholder query values, and a PUT with one path value.
 */
package com.session.rateus.api

import com.session.core.api.SimpleRequestDynamic
import com.garraria.updater.EMethod

object RateusApi {
    val getRate by lazy {
        SimpleRequestDynamic(
            "RequestRateusGetRate",
            "feedback/rate-us?rate=%0&storerate=%1"
        )
    }

    val putRate by lazy {
        SimpleRequestDynamic(
            "RequestRateusPutRate",
            "feedback/rate-us/%0",
            method = EMethod.Put
        )
    }
}
