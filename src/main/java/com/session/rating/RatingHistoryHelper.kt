/*
 * Decides whether to show the rating-history dialog by comparing the server's current rating
 * history with the last copy saved in settings. sendRequestPopup picks the API by the TAG_MLM_MENU
 * tag and loads the stored copy. It then fetches fresh data, saves it and collects the items that
 * come before the previous first item's id.
 */
package com.session.rating

import com.session.core.BaseApp
import com.session.core.activity.BaseActivity
import com.session.core.extensions.sendAsync
import com.session.core.interfaces.api
import com.session.core.utils.Tags
import com.garraria.setting.SettingHelper
import com.garraria.updater.DataResultDynamic
import kotlinx.coroutines.launch

object RatingHistoryHelper {

    @JvmField
    internal val lastRating: SettingHelper.Storage<DataResultDynamic> =
        SettingHelper.Storage.Create("RatingHistoryHelper_lastRating")

    fun sendRequestPopup(baseActivity: BaseActivity) {

        baseActivity.launch {

            val request = if (Tags.TAG_MLM_MENU.get())
                api.userApi.ratingHistory else
                api.ratingSessiaApi.ratingHistory

            // Returns early when the request reports hasRequest(), so overlapping triggers don't
            // start a second send.
            if (request.hasRequest())
                return@launch

            // Warm up the cached request data and stored rating on the main pool first
            if (!request.hasMemoryCacheData() || !lastRating.hasInMemory()) {
                launch(BaseApp.current.mainPool) {
                    request.cacheData
                    lastRating.get()
                }.join()
            }

            // Read before the new result is saved, so the comparison uses the previous run's data.
            val oldRating = lastRating.get()

            val result = request.sendAsync().await()

            if (!result.isOk)
                return@launch

            val dataResult = result.data as DataResultDynamic?

            lastRating.save(dataResult)

            // On the first run there is no stored rating, so the code only saves the result and
            // never shows the dialog.
            if (dataResult == null || oldRating == null)
                return@launch

            val oldId = oldRating.getInteger(null, "items", 0, "id")
            val data = RatingHistoryData()

            // Items before the one matching oldId are copied. For example, old first id 7 and new
            // ids 9, 8, 7, 6 give items 9 and 8 with hasOldId true.
            dataResult.itterate("items") { item, args ->

                if (item.getInteger(0, "id") == oldId) {
                    data.hasOldId = true
                    args.setBreak()
                } else
                    data.items.add(item.copy())

                true
            }

            // If no item matches the old id, the collected items are dropped and nothing is shown.
            if (!data.hasOldId)
                return@launch

            if (data.items.size <= 0)
                return@launch

            val total = data.items.sumOf { it.getInteger(0, "rating") }

            // The activity may have stopped during the network call, and a rating sum of zero also
            // suppresses the dialog.
            if (!baseActivity.isStarted() || total == 0)
                return@launch

            DialogRatingHistory(baseActivity).run {
                setData(data)
                show()
            }
        }
    }
}
