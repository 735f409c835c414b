package com.session.counters

import android.content.Context
import android.view.View
import com.session.core.interfaces.BaseDrawableCounter
import com.session.core.interfaces.BaseDrawableCounterBubble
import com.session.core.interfaces.BaseViewDrawableCounterBubble
import com.session.core.interfaces.DataBubbleSettings
import com.session.core.interfaces.DataItemNewSettings
import com.session.core.interfaces.DataItemPointSettings
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.api
import com.session.core.ui.DataItemCommentNewMessages
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.data.DataPostComment
import com.garraria.EventsUtils
import com.garraria.Logger
import com.garraria.ThreadHelper
import com.garraria.setting.SettingHelper
import com.garraria.updater.BaseRequestDynamic
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.Request
import java.io.Serializable
import java.util.WeakHashMap

/**
 * Counters of new items. The value of a counter is what the server reports (users/menu-counts or
 * the lists that carry counts), less the items read here since; it is kept in a storage whose id
 * the tabs and icons bind to. The new items of a counter are found in the responses of the
 * requests set up with setupNewDataFinder; an item is read once its marker has been drawn.
 */
object CountersHelper : ICountersHelper {

    private class Counter(val key: String) : ICountersHelper.ICounter {
        val storage: SettingHelper.Storage<Int> = SettingHelper.Storage.Create("counter_$key")
        val parents = LinkedHashSet<String>()
        val newIds = LinkedHashSet<Int>()
        val readIds = HashSet<Int>()

        override val newItemsIds: Set<Int>
            get() = synchronized(this) { LinkedHashSet(newIds) }

        override fun wasRead(id: Int): Boolean = synchronized(this) { id in readIds }

        fun isUnread(id: Int): Boolean = synchronized(this) { id in newIds && id !in readIds }
    }

    private val counters = HashMap<String, Counter>()

    private fun counter(key: String): Counter = synchronized(counters) { counters.getOrPut(key) { Counter(key) } }

    override fun getCounter(key: String): ICountersHelper.ICounter = counter(key)

    override fun getCounterStorageId(key: String): Int? = counter(key).storage.id

    internal fun getValue(key: String): Int? = counter(key).storage.get()

    internal fun isUnread(key: String, id: Int): Boolean = counter(key).isUnread(id)

    override fun getCountForCounters(vararg keys: String): Int? {
        var result: Int? = null
        for (key in keys) getValue(key)?.let { result = (result ?: 0) + it }
        return result
    }

    override fun setCounterServerValue(key: String, value: Int?, parentKeys: List<String>?) {
        val counter = counter(key)
        val parents = synchronized(counter) {
            parentKeys?.let { counter.parents.addAll(it) }
            ArrayList(counter.parents)
        }
        val old = counter.storage.get()
        if (old == value) return
        counter.storage.save(value)
        val delta = (value ?: 0) - (old ?: 0)
        // The counters that include this one move by the same amount.
        for (parent in parents) changeBy(parent, delta)
        EventsUtils.Event(ICountersHelper.eventCountersChanged, ArrayList<String>().also {
            it.add(key)
            it.addAll(parents)
        })
    }

    private fun changeBy(key: String, delta: Int) {
        if (delta == 0) return
        val storage = counter(key).storage
        storage.save(maxOf(0, (storage.get() ?: 0) + delta))
    }

    /**
     * Marks the item read; the counter and those that include it go down by one.
     */
    internal fun read(key: String, id: Int): Boolean {
        val counter = counter(key)
        val parents = synchronized(counter) {
            if (id !in counter.newIds || !counter.readIds.add(id)) return false
            ArrayList(counter.parents)
        }
        changeBy(key, -1)
        for (parent in parents) changeBy(parent, -1)
        return true
    }

    private fun markNew(key: String, id: Int) {
        val counter = counter(key)
        synchronized(counter) { counter.newIds.add(id) }
    }

    override fun readAll(callback: () -> Unit) {
        ThreadHelper.executeHttp({ api.userApi.deleteUsersMenuCountsAll.SendInline() }) { response ->
            if (response?.isOk == true) {
                val all = synchronized(counters) { ArrayList(counters.values) }
                for (counter in all) {
                    synchronized(counter) { counter.readIds.addAll(counter.newIds) }
                    if (counter.storage.get() != null) counter.storage.save(0)
                }
            }
            callback()
        }
    }

    override fun dumpAll() {
        val all = synchronized(counters) { ArrayList(counters.values) }
        val text = StringBuilder()
        for (counter in all) synchronized(counter) {
            text.append(counter.key).append(" = ").append(counter.storage.get())
                .append(" new ").append(counter.newIds).append(" read ").append(counter.readIds)
                .append(" parents ").append(counter.parents).append('\n')
        }
        Logger.send("Counters", text.toString(), "dump")
    }

    /**
     * Forgets every counter value and item (on log out).
     */
    fun clear() {
        val all = synchronized(counters) { ArrayList(counters.values) }
        for (counter in all) {
            synchronized(counter) {
                counter.newIds.clear()
                counter.readIds.clear()
            }
            counter.storage.save(null)
        }
    }

    /**
     * Takes every count of users/menu-counts as the server value of the counter of that name.
     */
    fun refreshAll() {
        ThreadHelper.executeHttp({ api.userApi.menuCounts.SendInline() }) { response ->
            if (response?.isOk == true) applyCounts(response.data)
        }
    }

    /**
     * Reads the one count again (users/menu-counts/<key>).
     */
    fun refresh(key: String) {
        ThreadHelper.executeHttp({ api.userApi.menuCountsDetail.SendInline(key) }) { response ->
            if (response?.isOk == true) response.data.getInteger(null, key)?.let { setCounterServerValue(key, it) }
        }
    }

    private fun applyCounts(data: DataResultDynamic) {
        val json = data.bodyJson
        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            data.getInteger(null, key)?.let { setCounterServerValue(key, it) }
        }
    }

    override fun createDrawableCounterBubble(view: View?, settings: DataBubbleSettings): BaseDrawableCounterBubble =
        DrawableCounterBubble(view, settings)

    override fun createViewDrawableCounterBubble(context: Context): BaseViewDrawableCounterBubble =
        ViewDrawableCounterBubble(context)

    override fun createDrawableCounterItemNew(view: View, settings: DataItemNewSettings): BaseDrawableCounter =
        DrawableCounterItem(view, DrawableCounterItem.Style.New, settings.whiteStroke, settings.isRounded, DrawableCounterItem.newSize)

    override fun createDrawableCounterItemPoint(view: View, settings: DataItemPointSettings): BaseDrawableCounter =
        DrawableCounterItem(view, DrawableCounterItem.Style.Point, settings.whiteStroke, true, settings.size)

    override fun createDrawableCounterItemBackground(view: View): BaseDrawableCounter =
        DrawableCounterItem(view, DrawableCounterItem.Style.Background, false, false, 0)

    override fun createCounterItemManager(view: View): BaseDrawableCounter =
        DrawableCounterItem(view, DrawableCounterItem.Style.None, false, false, 0)

    override fun <D : Serializable, T> setupNewDataFinder(
        request: Request<D>,
        keyGetter: (Request.Response<D>) -> String?,
        iterate: (D, (T) -> Unit) -> Unit,
        idGetter: (T) -> Int?,
        isNewGetter: (T) -> Boolean?
    ) {
        request.addResultHandler { response ->
            val data = response.data
            if (response.isOk && data != null) keyGetter(response)?.let { key ->
                iterate(data) { item ->
                    val id = idGetter(item)
                    if (id != null && isNewGetter(item) == true) markNew(key, id)
                }
            }
        }
    }

    override fun <D : Serializable, T> setupNewDataFinder(
        request: Request<D>,
        key: String,
        iterate: (D, (T) -> Unit) -> Unit,
        idGetter: (T) -> Int?,
        isNewGetter: (T) -> Boolean?
    ) = setupNewDataFinder(request, { key }, iterate, idGetter, isNewGetter)

    override fun setupNewDataFinder(request: Request<DataResultDynamic>, keyGetter: (Request.Response<DataResultDynamic>) -> String?) =
        setupNewDataFinder(request, keyGetter, null)

    override fun setupNewDataFinder(request: Request<DataResultDynamic>, key: String, idGetter: ((DataItemDynamic) -> Int?)?) =
        setupNewDataFinder(request, { key }, idGetter)

    /**
     * An item is new when it says so ("new" or "is_new"); in a list without that flag the first
     * items are new, as many as the counter holds.
     */
    fun setupNewDataFinder(
        request: Request<DataResultDynamic>,
        keyGetter: (Request.Response<DataResultDynamic>) -> String?,
        idGetter: ((DataItemDynamic) -> Int?)?
    ) {
        request.addResultHandler { response ->
            val data = response.data
            if (response.isOk && data != null) keyGetter(response)?.let { key ->
                var left = getValue(key) ?: 0
                data.itterate(arrayName(request)) { item: DataItemDynamic ->
                    val id = idGetter?.invoke(item) ?: item.getInteger(null, "id")
                    val flag = item.getBoolean(null, "new") ?: item.getBoolean(null, "is_new")
                    val isNew = flag ?: (left > 0)
                    if (flag == null) left--
                    if (id != null && isNew) markNew(key, id)
                }
            }
        }
    }

    override fun setupNewDataReader(request: Request<DataResultDynamic>, key: String, idGetter: (Request.Response<DataResultDynamic>) -> Int) {
        request.addResultHandler { response ->
            if (response.isOk) read(key, idGetter(response))
        }
    }

    override fun setupSubsetCountersUpdater(
        request: Request<DataResultDynamic>,
        keyGetter: (DataItemDynamic) -> String?,
        countGetter: (DataItemDynamic) -> Int?
    ) {
        request.addResultHandler { response ->
            val data = response.data
            if (response.isOk && data != null) data.itterate(arrayName(request)) { item: DataItemDynamic ->
                keyGetter(item)?.let { key -> setCounterServerValue(key, countGetter(item)) }
            }
        }
    }

    override fun setupAfterRequestUpdateCounters(request: Request<*>, key: String) =
        setupAfterRequestUpdateCounters(request, key) { true }

    /**
     * After each successful response for which condition holds, the counter is read again from
     * the server.
     */
    @Suppress("UNCHECKED_CAST")
    fun <D : Serializable> setupAfterRequestUpdateCounters(request: Request<D>, key: String, condition: (Request.Response<D>) -> Boolean) {
        (request as Request<Serializable>).addResultHandler { response ->
            if (response.isOk && condition(response as Request.Response<D>)) refresh(key)
        }
    }

    private val firstNewOfScreen = WeakHashMap<BaseScreen, Int>()

    override fun appendItemNewMessagesIfNeed(screen: BaseScreen, list: ArrayList<Any>, key: String) {
        // The row stays before the message that was the first new one when the screen showed it.
        var id = synchronized(firstNewOfScreen) { firstNewOfScreen[screen] }
        if (id == null) {
            id = list.firstNotNullOfOrNull { item ->
                (item as? DataPostComment)?.let { comment -> comment.id?.takeIf { isUnread(comment.counterKey ?: key, it) } }
            } ?: return
            synchronized(firstNewOfScreen) { firstNewOfScreen[screen] = id }
        }
        val index = list.indexOfFirst { it is DataPostComment && it.id == id }
        if (index >= 0) list.add(index, DataItemCommentNewMessages())
    }

    private fun arrayName(request: Request<DataResultDynamic>): String =
        (request as? BaseRequestDynamic)?.itemsArrayName ?: "items"
}
