/*
 * Loads notifications in pages of limit items. sendSync fetches a page by start and count, marks
 * subscription and hasMore, and turns a 402 code into a no-subscription state. onMerge either
 * appends a later page to the cached list or rebuilds the first page, keeping older cached items
 * when the two overlap. getList turns the cached data into list rows. Only the first page, at most
 * limit items, is saved. The init block registers a new-item counter under "notifications_count",
 * keyed by id and isNew, which UIItemNotification also reads.
 */
package com.session.notifications

import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.api.RequestUtil
import com.session.core.data.DataItemNoDataFix
import com.session.core.interfaces.IBillingHelper
import com.session.core.interfaces.getCounters
import com.session.core.utils.CheckNewDataHelper
import com.session.core.utils.Tags
import com.garraria.modules.Helpers
import com.garraria.setting.SettingHelper
import com.garraria.updater.EMethod
import com.garraria.updater.IListRequest
import com.garraria.updater.Request

object RequestNotifications : Request<DataResultNotifications>(DataResultNotifications::class.java, "Notifications_v3"), IListRequest {

    /**
     * Page size: a full page of 10 sets hasMore, and it is also the longest list that gets saved.
     */
    const val limit = 10

    private fun notificationsUrl(start: Int, results: Int): String {
        return CoreConst.Domain() + "notification?start=$start&results=$results"
    }

    init {
        // Tells the counter how to walk the loaded notifications, read each id and tell whether it
        // is new.
        getCounters().setupNewDataFinder(this, "notifications_count",
                { data, iterator ->
                    data.notifications?.forEach {
                        iterator(it)
                    }
                }, { it.id }, { it.isNew })
    }

    override fun getCacheType(): Int = 1


    /**
     * Later pages resume at the cached start, which is the count of items already held, or at 0
     * with no cache.
     */
    override fun getDownUpdateArgs(vararg args: Any?) = Args(cacheData?.start ?: 0, limit)

    override fun getList(vararg args: Any?): ArrayList<*> {
        val result = ArrayList<Any?>()
        if (hasCache()) {
            val data = cacheData as DataResultNotifications
            // Without a subscription, the list holds only a no-subscription item, and only when
            // the billing helper exists and the subscription tag is set; otherwise it stays empty.
            if (!data.hasSubscription) {
                val billingHelper = Helpers.get(IBillingHelper::class.java)
                if (billingHelper != null && Tags.TAG_SUBSCRIPTION.get()) {
                    result.add(billingHelper.createDataItemNoSubscription())
                }
                return result
            }

            if (data.notifications.size > 0) {
                result.addAll(data.notifications)
            } else {
                // An empty notification list shows as a single no-data placeholder row.
                result.add(DataItemNoDataFix())
            }
        }
        return result
    }

    override fun getUpdateArgs(vararg args: Any?) = Request.Args(0, limit)

    override fun hasMore(vararg args: Any?): Boolean {
        // No further pages are offered once the subscription is lost, even if hasMore is still
        // set.
        return if (hasCache())
            (cacheData as DataResultNotifications).hasMore && (cacheData as DataResultNotifications).hasSubscription
        else false
    }

    /**
     * Only first-page responses (no args, or start 0) are marked as needing to be saved.
     */
    override fun isNeedSave(vararg args: Any?) = args.isEmpty() || args[0] == 0

    /**
     * A 402 code is accepted alongside HTTP-ok, so the no-subscription state built in sendSync is
     * not handled as a failure.
     */
    override fun isSuccess(result: Response<DataResultNotifications>) = (result.data.code_raw ?: 0) == 402 || result.data.isHttpOk

    override fun setupStorage(storage: SettingHelper.Storage<DataResultNotifications>, vararg args: Any?) {
        super.setupStorage(storage, *args)
        // only the first page is persisted
        storage.setBeforeSaveFunc {
            // Example: a 25-item list is saved as its first 10 items with start 10 and hasMore
            // true, so paging resumes after them.
            if ((it.notifications?.size ?: 0) > limit) {
                val trimmed = DataResultNotifications()
                trimmed.hasMore = true
                trimmed.start = limit
                trimmed.notifications = ArrayList()
                for (i in 0 until limit) {
                    trimmed.notifications.add(it.notifications[i])
                }
                trimmed
            } else it
        }
    }


    @Throws(InterruptedException::class)
    override fun sendSync(vararg args: Any?): DataResultNotifications? {
        // args must be the start and count Ints, as built by getUpdateArgs or getDownUpdateArgs.
        val url = notificationsUrl((args[0] as Int), (args[1] as Int))


        // The body transform puts the raw body under a "notifications" key and uses an empty array
        // for a null or empty body.
        var result = RequestUtil.Load(RequestNotifications::class.java.simpleName,
                DataResultNotifications::class.java,
                url,
                EMethod.Get,
                null,
                false,
                {
                    "{\"notifications\":${if (it.isNullOrEmpty()) "[]" else it}}"
                },
                null,
                Core.token.get(), true)

        // Only the first page sets hasMore here; onMerge sets it for later pages.
        val isFromStart = args[0] == 0
        if (result != null) {
            result.hasSubscription = true
            if (result.notifications == null) result.notifications = ArrayList()
            if (isFromStart) {
                // Example: a first page of 10 items gives hasMore true, and 7 items give false.
                result.hasMore = if (result.notifications != null) (result.notifications.size == limit) else result.hasMore
            }
        }

        if (result?.code_raw == 402) {
            result.hasSubscription = false
            result.hasMore = false
            result.notifications = ArrayList()
            // The cached copy is changed as well, so hasMore and getList show the no-subscription
            // state right away.
            if (hasCache()) {
                (cacheData as DataResultNotifications).hasSubscription = false
                (cacheData as DataResultNotifications).hasMore = false
            }
            return result
        }

        if (result != null && isFromStart && hasCache() && result.notifications != null) {
            // Compares the cached list with the fresh first page under group 2 to mark new ids;
            // UIItemNotification reads and clears that same group.
            CheckNewDataHelper.checkNew(2, (cacheData as DataResultNotifications).notifications, result.notifications) { it.id }
        }

        return result
    }

    override fun onMerge(oldData: DataResultNotifications, r: Response<DataResultNotifications>): DataResultNotifications {
        // Example of a later page: 10 cached items plus a page of 10 gives 20 items, start 20 and
        // hasMore true; a page of 4 gives 14 items and hasMore false.
        if (r.args[0] != 0) {
            val data = r.data
            if (data.notifications.size > 0) {
                oldData.notifications.addAll(data.notifications)
                oldData.hasMore = (data.notifications.size == limit)
            } else {
                oldData.hasMore = false
            }
            oldData.start = oldData.notifications.size
            return oldData
        }
        r.data.hasMore = r.data.notifications.size == limit
        r.data.start = r.data.notifications.size
        try {
            if (oldData.notifications != null) {
                // once the fresh page overlaps the cached list, cached items missing from it are appended
                var needAdd = false
                // exist is true when a cached item is not in the fresh page, and needAdd turns on
                // at the first cached item found in it. Example: cached [5,4,3,2] and fresh
                // [7,6,5] give [7,6,5,4,3,2] with start 6. With no overlap, no cached item is
                // kept. isNew is cleared on each fresh item the scan visits.
                oldData.notifications.forEach { lostData ->
                    var exist = true
                    for (it in r.data.notifications) {
                        it.isNew = false
                        if (it.id == lostData.id) {
                            exist = false
                            needAdd = true
                            break
                        }
                    }
                    if (exist && needAdd) {
                        r.data.notifications.add(lostData)
                    }
                }
                if (needAdd) {
                    r.data.start = r.data.notifications.size
                    r.data.hasMore = oldData.hasMore
                }
            }
        } catch (e: Exception) {
            // A failure here is only printed, and the fresh page is still returned.
            e.printStackTrace()
        }
        return r.data
    }

    override fun validateData(data: DataResultNotifications) {
        // Responses that are not OK are left as they are; OK ones get non-null notification and
        // attachment lists.
        if (!data.isHttpOk) return
        if (data.notifications == null) data.notifications = ArrayList()
        data.notifications.forEach { if (it.attachements == null) it.attachements = ArrayList() }
    }
}
