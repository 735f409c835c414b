package com.session.core.interfaces

import android.content.Context
import android.view.View
import com.session.core.ui.shell.nav.BaseScreen
import com.garraria.EventsUtils
import com.garraria.modules.Helpers
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.Request
import java.io.Serializable

/**
 * Counters of new items (posts, comments, messages, orders...): the values the server reports, the
 * ids of new items found in responses, and the drawables that show them. A counter is named by a
 * key; its value is also kept in a storage, whose id the tabs and icons bind to.
 */
interface ICountersHelper {

    /**
     * One counter: the ids of its new items, and which of them were read.
     */
    interface ICounter {
        val newItemsIds: Set<Int>
        fun wasRead(id: Int): Boolean
    }

    fun getCounter(key: String): ICounter
    fun getCounterStorageId(key: String): Int?
    /**
     * Sum of the given counters; null when none of them has a value.
     */
    fun getCountForCounters(vararg keys: String): Int?
    /**
     * parentKeys are the counters that include this one, updated with it.
     */
    fun setCounterServerValue(key: String, value: Int?, parentKeys: List<String>? = null)
    fun readAll(callback: () -> Unit)
    fun dumpAll()

    fun createDrawableCounterBubble(view: View? = null, settings: DataBubbleSettings = DataBubbleSettings()): BaseDrawableCounterBubble
    fun createViewDrawableCounterBubble(context: Context): BaseViewDrawableCounterBubble
    fun createDrawableCounterItemNew(view: View, settings: DataItemNewSettings = DataItemNewSettings()): BaseDrawableCounter
    fun createDrawableCounterItemPoint(view: View, settings: DataItemPointSettings = DataItemPointSettings()): BaseDrawableCounter
    fun createDrawableCounterItemBackground(view: View): BaseDrawableCounter
    /**
     * Reads items (setData(key, id), then tryRead()) without drawing anything.
     */
    fun createCounterItemManager(view: View): BaseDrawableCounter

    /**
     * Marks the items of each response as new under the key that keyGetter gives for it.
     */
    fun <D : Serializable, T> setupNewDataFinder(
        request: Request<D>,
        keyGetter: (Request.Response<D>) -> String?,
        iterate: (D, (T) -> Unit) -> Unit,
        idGetter: (T) -> Int?,
        isNewGetter: (T) -> Boolean?
    )
    fun <D : Serializable, T> setupNewDataFinder(
        request: Request<D>,
        key: String,
        iterate: (D, (T) -> Unit) -> Unit,
        idGetter: (T) -> Int?,
        isNewGetter: (T) -> Boolean?
    )
    fun setupNewDataFinder(request: Request<DataResultDynamic>, keyGetter: (Request.Response<DataResultDynamic>) -> String?)
    fun setupNewDataFinder(request: Request<DataResultDynamic>, key: String, idGetter: ((DataItemDynamic) -> Int?)? = null)
    /**
     * Reads the item that idGetter names under the key after each response.
     */
    fun setupNewDataReader(request: Request<DataResultDynamic>, key: String, idGetter: (Request.Response<DataResultDynamic>) -> Int)
    /**
     * Sets the counter of each item (keyGetter) to the count that the item carries (countGetter).
     */
    fun setupSubsetCountersUpdater(
        request: Request<DataResultDynamic>,
        keyGetter: (DataItemDynamic) -> String?,
        countGetter: (DataItemDynamic) -> Int?
    )
    fun setupAfterRequestUpdateCounters(request: Request<*>, key: String)
    /**
     * Adds the "new messages" row before the first new message of the list.
     */
    fun appendItemNewMessagesIfNeed(screen: BaseScreen, list: ArrayList<Any>, key: String)

    companion object {
        /**
         * Sent with the list of the changed keys.
         */
        val eventCountersChanged = EventsUtils.Id("ICountersHelper_eventCountersChanged")

        fun getPostCommentsKey(postId: Int) = "post_comments_count_$postId"
        fun getPostLikesKey(postId: Int) = "post_likes_count_$postId"
        fun getStoreCount(storeId: Int) = "store_count_$storeId"
        fun getModerateCount(storeId: Int) = "moderate_count_$storeId"
        fun getModerateInReviewCount(storeId: Int) = "moderate_in_review_count_$storeId"
        fun getModeratePendingCount(storeId: Int) = "moderate_pending_count_$storeId"
        fun getModerateAwaitingReplyCount(storeId: Int) = "moderate_awaiting_reply_count_$storeId"
        fun getChatCountChannel(channelId: Int) = "chat_count_channel_$channelId"
        fun getChatCountActiveTalk(userId: Int) = "chat_count_active_talk_$userId"
        fun getSupportCount(ticketId: Int) = "support_count_$ticketId"
    }
}

/**
 * Throws NullPointerException on first use if no ICountersHelper is registered.
 */
val counters: ICountersHelper by lazy { Helpers.get(ICountersHelper::class.java)!! }

@JvmName("countersOf") fun getCounters() = counters
