/*
 * Describes the subscription request, which is a GET with no arguments and a PUT with any. It also
 * answers from its cached data whether a subscription is active.
 */
package com.session.billing.api

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod

class RequestSubscription : RequestDynamic("Subscription"
) {
    override fun getUrl(vararg args: Any?) = CoreConst.Domain() + "subscription"

    override fun getContainer(vararg args: Any?): String? = null
    override fun getMethod(vararg args: Any?) = if (args.isEmpty()) EMethod.Get else EMethod.Put
    override fun isNeedSave(vararg args: Any?): Boolean = true

    override fun getCacheType() = 1

    fun hasSubscription() : Boolean {
        // With no cache the answer is true.
        return if (hasCache()) {
            var result = (cacheData as DataResultDynamic).getBoolean(null, "has_subscription")

            // When has_subscription is missing, it is derived from subscription.daysleft: 3 gives
            // true, while 0 or a missing value gives false. The result is stored back, so later
            // calls read it directly.
            if (result == null) {
                val value = (cacheData as DataResultDynamic).getInteger(null, "subscription", "daysleft")

                result = if (value == null)
                    false
                else
                    value > 0

                (cacheData as DataResultDynamic).setBoolean(result!!, "has_subscription")
            }

            result
        } else true
    }
}
