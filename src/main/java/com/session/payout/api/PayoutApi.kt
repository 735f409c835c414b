/*
 * Declares the payout history request. It is a paged request with four arguments, and it answers
 * 404 through has404fix. It caches only unfiltered results, and it reports each item's id hash to
 * the wallet_count counter.
 */
package com.session.payout.api

import com.session.core.api.LimitOffsetListColbaser
import com.session.core.api.SimpleRequestDynamic
import com.session.core.interfaces.counters
import com.garraria.updater.string

object PayoutApi {

    val history by lazy {
        SimpleRequestDynamic(
            "PayoutOptionsHistoryV2_2",
            "payout/v2/history?rewardCurrencyId=%0&dateFrom=%1&dateTo=%2&q=%3",
            4,
            true,
            listColbaser = LimitOffsetListColbaser()
        ).apply {
            has404fix = true
            // The result is saved only when arguments 1–3 are all null. For example, ("7", null,
            // null, null) gives true, but ("7", from, null, null) gives false.
            functionIsNeedSave = { !(it.getOrNull(1) != null || it.getOrNull(2) != null || it.getOrNull(3) != null) }
            counters.setupNewDataFinder(this, "wallet_count") { d -> d.string("id")?.hashCode() }
        }
    }
}
