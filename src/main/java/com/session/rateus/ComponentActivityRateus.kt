/*
 * Decides when to show the rate-us dialog, and sends a rating held in selectedRating once the user
 * comes back after a long enough absence. The companion's selectedRating is shared storage.
 * onPauseActivity records a stop time only while a rating is pending. onStartActivity compares
 * that time with timeOut and then clears the rating.
 */
package com.session.rateus

import androidx.annotation.Keep
import com.session.core.Events
import com.session.core.activity.BaseActivity
import com.session.core.api.getRequestProfile
import com.session.core.components.IComponentActivity
import com.session.core.extensions.lazyPrimitive
import com.session.core.extensions.storage
import com.session.core.extensions.storageNull
import com.session.core.utils.DateFormats
import com.session.core.utils.Tests
import com.session.rateus.api.RateusApi
import com.session.rateus.ui.DialogRateUs
import com.garraria.TimeUtils
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

@Keep
class ComponentActivityRateus(val activity: BaseActivity) : IComponentActivity(activity) {
    companion object {
        /**
         * Kept in storage and shared by every instance; null means no rating is pending.
         */
        var selectedRating: Int? by storageNull<Int>()
    }

    override fun onPauseActivity() {
        if (selectedRating != null)
            stopTime = System.currentTimeMillis()
    }

    override fun onStartActivity() {
        if (selectedRating != null) {
            // Example: paused at 0 ms and restarted at 20 minutes gives 1,200,000 > 900,000, so
            // the rating is sent.
            if (System.currentTimeMillis() - stopTime > timeOut)
                RateusApi.getRate.Send(selectedRating, 1)
        }
        // The rating is cleared on every start, even when it was not sent, so a short absence
        // drops it.
        if (selectedRating != null)
            selectedRating = null
    }

    // Minimum time away from the app (15 minutes) before a selected rating is sent
    private val timeOut = 1000 * 60 * 15
    private var stopTime: Long by storage(0L)
    /**
     * Computed on first read. It is true under the test flag, or when next_rate_date parses and is
     * before now. A missing or unparseable date gives false.
     */
    private var isShowRateUs: Boolean by lazyPrimitive {
        if (Tests.RateUsIsShow)
            return@lazyPrimitive true
        val data =
            getRequestProfile().cacheData?.rate?.next_rate_date ?: return@lazyPrimitive false
        val date = try {
            DateFormats.Time.parse(data)
        } catch (e: Throwable) {
            null
        }
        date?.before(TimeUtils.getNow()) ?: false
    }

    override fun handle(eventId: Int, data: Any?) {
        // The flag is cleared after either callback, so the dialog is attempted at most once per
        // flag value.
        if (eventId == Events.eventShowRateUsDialog && isShowRateUs) {
            RateusApi.getRate.SendWithCallback(object : Request.ResponseCallback<DataResultDynamic> {
                override fun onError(response: Request.Response<DataResultDynamic>?) {
                    isShowRateUs = false
                }

                override fun onSuccess(response: Request.Response<DataResultDynamic>?) {
                    DialogRateUs(activity).show()
                    isShowRateUs = false
                }
            }, 0)
        }
    }
}
