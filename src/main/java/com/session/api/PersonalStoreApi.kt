/*
 * Declares the personal-store endpoints as lazily built SimpleRequestDynamic objects, each created
 * once on first access and then reused. Store ids and field values are left as %n slots in the
 * paths and bodies. Edit and create share one JSON body template whose slots start at %1, which
 * leaves %0 for the store id in the edit path. The counts request carries a result handler. On a
 * successful reply, and only for the cashier role, it copies each store's moderation counts into
 * CountersHelper and then writes the grand total to the moderate_count counter.
 */
package com.session.api

import com.session.core.api.SimpleRequestDynamic
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.IPersonalStoreApi
import com.session.core.utils.RoleHelper
import com.session.counters.CountersHelper
import com.garraria.updater.EMethod
import com.garraria.updater.JsonBuilder
import com.garraria.updater.bool
import com.garraria.updater.int_

class PersonalStoreApi : IPersonalStoreApi {
    override val getPersonalStore: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic("RequestGetPersonalStore", "market/personal-store", null, true).apply {
            has404fix = true
        }
    }

    override val getPersonalStoreById: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic("RequestMarketPersonalGetStore", "market/personal-store/%0")
    }

    /**
     * On success the handler overwrites the per-store counters and moderate_count; on a failed
     * reply it changes nothing, so earlier values stay.
     */
    override val getPersonalStoreCounts: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic("GetPersonalStoreCounts", "market/personal-store?count=true", null, true).apply {
            has404fix = true
            has403fix = true
            addResultHandler {
                if (it.isOk) {
                    // Stays 0 unless the cashier branch runs, so for any other role a successful
                    // reply resets moderate_count to 0.
                    var totalCount = 0
                    if (RoleHelper.isCashierRole()) {
                        // Inside this lambda it is the current item, not the response; a missing
                        // id falls back to 0, so such items all write the counters for id 0.
                        it.data.itterate("items") {
                            val id = it.int_("id") ?: 0
                            val editable = it.bool("editable") == true
                            val can_moderate = it.bool("can_moderate") == true
                            // Only stores the user may both edit and moderate contribute to the
                            // total; any other store gets its four counters zeroed, so numbers
                            // from an earlier reply do not linger.
                            if (editable && can_moderate) {
                                val in_review = it.int_("counts", "in_review") ?: 0
                                val pending = it.int_("counts", "pending") ?: 0
                                val awaiting_reply = it.int_("counts", "awaiting_reply") ?: 0
                                CountersHelper.setCounterServerValue(
                                    ICountersHelper.getModerateInReviewCount(
                                        id
                                    ), in_review
                                )
                                CountersHelper.setCounterServerValue(
                                    ICountersHelper.getModeratePendingCount(
                                        id
                                    ), pending
                                )
                                CountersHelper.setCounterServerValue(
                                    ICountersHelper.getModerateAwaitingReplyCount(
                                        id
                                    ), awaiting_reply
                                )
                                // The per-store total is the sum of the three parts, e.g.
                                // in_review 2, pending 3 and awaiting_reply 1 give 6; absent
                                // counts are taken as 0.
                                CountersHelper.setCounterServerValue(
                                    ICountersHelper.getModerateCount(
                                        id
                                    ), in_review + pending + awaiting_reply
                                )
                                totalCount += in_review + pending + awaiting_reply
                            } else {
                                CountersHelper.setCounterServerValue(
                                    ICountersHelper.getModerateInReviewCount(
                                        id
                                    ), 0
                                )
                                CountersHelper.setCounterServerValue(
                                    ICountersHelper.getModeratePendingCount(
                                        id
                                    ), 0
                                )
                                CountersHelper.setCounterServerValue(
                                    ICountersHelper.getModerateAwaitingReplyCount(
                                        id
                                    ), 0
                                )
                                CountersHelper.setCounterServerValue(
                                    ICountersHelper.getModerateCount(
                                        id
                                    ), 0
                                )
                            }
                        }
                    }
                    // With two qualifying stores totalling 6 and 4, this writes 10.
                    CountersHelper.setCounterServerValue("moderate_count", totalCount)
                }
            }
        }
    }

    override val createEmptyPersonalStore: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic("RequestPostPersonalStore", "market/personal-store", null, false, EMethod.Post)
    }
    override val editPersonalStoreById: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            "RequestMarketPersonalEditStore",
            "market/personal-store/%0",
            1,
            false, EMethod.Put,
            getStoreEditContainer()
        )
    }

    override val createPersonalStore: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic("RequestMarketPersonalEditStore",
            "market/personal-store",
            1,
            false, EMethod.Post,
            getStoreEditContainer()
        )
    }

    /**
     * Builds a new JSON string on each call, so each request gets its own copy; field order fixes
     * slots %1 to %13, and adding or reordering a field shifts the slot numbers that the callers'
     * arguments must match.
     */
    private fun getStoreEditContainer() =
        JsonBuilder.create()
                .set("name", "%1")
                .set("subTitle", "%2")
                .set("currency", "%3")
                .set("description", "%4")
                .set("icon", "%5")
                .set("logo", "%6")
                .set("rewardAutoApproveDays", "%7")
                .set("isClosed", "%8")
                .set("isAllowKicks", "%9")
                .set("category", "%10")
                .set("loyaltyMainCurrencyId", "%11")
                .set("companyId", "%12")
                .set("address", "%13")
                .toString()
}
