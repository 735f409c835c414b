/*
 * Shows the list of an IListRequest in a swipe-to-refresh view and keeps it current. setData or
 * setDataAsync stores the request, its argument array and a domain token. setupData then loads the
 * list through loadAdapter, optionally sends an update, and starts an auto-refresh task.
 * loadAdapter reads and filters the list, on a background thread if async mode is on, and applies
 * it; when the request reports more pages, a load-more item is inserted. Responses arrive through
 * handle() and are accepted only when their token matches, which triggers a reload. Attaching and
 * detaching the view bind and unbind events and start and stop the timers.
 */
package com.garraria.recycle

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.garraria.AppHolder
import com.garraria.ArgumentHasher
import com.garraria.EventsUtils
import com.garraria.Logger
import com.garraria.RealSizes
import com.garraria.RepeatingTask
import com.garraria.ThreadHelper
import com.garraria.shorts.LPR
import com.garraria.ui.SpinnerDrawable
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer
import com.garraria.updater.Request
import java.io.Serializable
import kotlin.random.Random

open class UIRequestRecycle(context: Context) : UIArrayRecycle(context), EventsUtils.EventHandler {

    companion object {
        /**
         * Fired only when a swipe actually sends an update request, with the view itself as event
         * data.
         */
        @JvmField val EventSwipeRefresh = EventsUtils.Id("EventSwipeRefreshUIRequestRecycle")
    }
    /**
     * Computed from the request and args in setData and setDataAsync; OK and error responses count
     * only when their args give the same token.
     */
    private var domainToken : Int? = null
    /**
     * Started after an error event while offline; it checks connectivity each period, and on the
     * first online check it sends an update and stops itself.
     */
    private val serviceWaitForOnline = object : RepeatingTask( ) {
        override fun getTimeout() = 1000
        override fun process() {
            if (isOnline()) {
                requestUpdate()
                stop()
            }
        }
    }
    /**
     * setData and the async preload callback run setupData only while this is true; otherwise
     * onAttachedToWindow does it later.
     */
    private var isAttached = false
    /**
     * Auto-refresh task created by setupData; detachData stops and clears it, and while it exists
     * error events do not start serviceWaitForOnline.
     */
    private var service: RepeatingTask? = null
    private var autoUpdateDelay = 0

    /**
     * When true, loadAdapter reads the list through ThreadHelper.execute and applies it in the
     * callback.
     */
    var isAsyncAdapter = false
    var asyncAdapter: Boolean
        get() = isAsyncAdapter
        @JvmName("setAsyncAdapterValue") set(value) { isAsyncAdapter = value }
    @JvmName("setAsyncAdapterFun") fun setAsyncAdapter(value: Boolean) { isAsyncAdapter = value }
    /**
     * True while setDataAsync reads the cache in the background; meanwhile attach and reload skip
     * loading, and requestUpdate only sets waitForUpdateForAsync.
     */
    private var isAsyncPreload = false
    private var waitForUpdateForAsync = false
    var args : Array<Any?> = Request.EmptyArgs
        private set
    var request: IListRequest? = null
        private set
    /**
     * When true, setupData sends an update right after showing the current list.
     */
    var hasFirstUpdate = true
    @JvmName("setHasFirstUpdateValue") fun setHasFirstUpdate(value: Boolean) { hasFirstUpdate = value }
    private var colorAccent = 0xff000000.toInt()
    private var colorBackground = 0xFFFFFF
    /**
     * Set in setAdapter from request.hasMore; onScroll clears it before sending a load-more
     * request, so only one is sent until the next list is applied.
     */
    private var hasLoadMore = false
    private var lastUpdate  = 0.toLong()
    private var autoRequestCallback: AutoRequestCallback? = null
    @set:JvmName("setCustomGetListFunctionValue")
    var customGetListFunction: ((IListRequest, Array<Any?>) -> List<*>?)? = null
    internal var isAsyncAdapterInProcess = false
    private var itIsSetAdapterByLoadAdapter = false
    private var scrollToStartAfterUpdate = false
    /**
     * Random token of the latest async load; a background result is applied only if it still
     * matches, so an older read that finishes later is dropped.
     */
    internal var tokenAsyncLoadAdapter : Int? = null

    /**
     * Never returns null; with no request or on an exception, which is logged, the result is an
     * empty list.
     */
    private fun createDataList(): List<*> {
        try {
            val r = request
            if (r != null) {
                return customGetListFunction?.invoke(r, args) ?: r.getList(*args) ?: ArrayList<Any>()
            }
            return ArrayList<Any>()
        } catch (e: Exception) {
            Logger.send("ErrorCreateList", e)
        }

        return ArrayList<Any>()
    }

    /**
     * A single shared instance, so removeCallbacks can cancel a pending delayed update before
     * another is posted or when the view detaches.
     */
    private val runnableUpdate = Runnable {
        requestUpdate()
    }
    /**
     * A scroll requested during an async load; tryScrollIfNeed replays it once the new list is
     * applied.
     */
    class ScrollTask(val pos : Int, val offset : Int, val durationPerDpi : Float)
    private var dataScrollTask : ScrollTask? = null
    private var preparedAdapter : List<*>? = null

    init {
        isEnabled = true
        progressViewOffset = 0
        // A swipe sends the update only if an identical request is not already pending, and
        // EventSwipeRefresh fires only in that case.
        setOnRefreshListener {
            val r = request
            if (r != null) {
                val updateArgs =  r.getUpdateArgs(*args)
                if (!r.hasRequest(*updateArgs)) {
                    r.Send(*updateArgs)
                    EventsUtils.Event(EventSwipeRefresh, this)
                }
            }
        }

        // Every scroll re-checks whether the end of the list is close enough to request the next
        // page.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dX: Int, dY: Int) {
                super.onScrolled(recyclerView, dX, dY)
                onScroll()
            }
        })
        scrollToStartAfterUpdate = true
    }

    private fun detachData() {
        service?.stop()
        service = null
    }

    @SuppressLint("MissingPermission")
    private fun isOnline(): Boolean {
        try {
            val cm = AppHolder.get()
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = cm.activeNetworkInfo
            return netInfo != null && netInfo.isConnectedOrConnecting
        } catch (ignored: Exception) {
            return true
        }
    }

    /**
     * hard selects setAdapterHard instead of setAdapter when the list is applied.
     */
    private fun loadAdapter(hard: Boolean = false) {
        // Returns the request's list, or null if reading throws. With a filter set, nulls and
        // rejected items are dropped, but FilterBypass items are always kept.
        val readList = {
             try {
                var list: List<*>? = createDataList()

                if (filter != null) {
                    val list2 = ArrayList<Any>()
                    for (o in list!!) {
                        if (o != null) {
                            if (o is UIArrayRecycle.FilterBypass) {
                                list2.add(o)
                            } else {
                                // The filter receives the items accepted so far, so its decision
                                // can depend on earlier items.
                                if (filter!!.isFilterOk(list2, o)) {
                                    list2.add(o)
                                }
                            }
                        }
                    }
                    list = list2
                }

                // getModifyId is called on each dynamic item before the list is applied.
                for (o in list!!) {
                    if (o is DataResultDynamic.DataItemDynamic)
                        o.getModifyId()
                }
                list
            } catch (e: Exception) {
                Logger.send("ErrorGetList", e)
                null
            }
        }
        // Turning on itIsSetAdapterByLoadAdapter makes the overridden setAdapter insert the
        // load-more item; outside calls never get it. skipNextFilter is set because readList has already
        // filtered the list.
        val applyList = { list : List<*> ->
            skipNextFilter = true
            itIsSetAdapterByLoadAdapter = true
            if (hard)
                setAdapterHard(list)
            else
                setAdapter(list)
            itIsSetAdapterByLoadAdapter = false
        }
        // Async path: readList runs in the background and the callback applies the result.
        if (isAsyncAdapter) {
            isAsyncAdapterInProcess = true
            val token = Random.nextInt()
            tokenAsyncLoadAdapter = token
            ThreadHelper.execute(readList
            ) { list ->
                var loaded : List<*>? = list
                // If the background read failed, the list is read again in the callback; if that
                // succeeds, async mode is turned off for later loads.
                if (loaded == null) {
                    loaded = readList()
                    if (loaded != null) {
                        isAsyncAdapter = false
                    }
                }
                // A result whose token is stale is discarded; the newer load is left to apply its
                // list and clear isAsyncAdapterInProcess.
                if (loaded != null && token == tokenAsyncLoadAdapter) {
                    applyList(loaded)
                    isAsyncAdapterInProcess = false
                    tryScrollIfNeed()
                }
            }
        } else {
            // Synchronous path; a failed read leaves the current list unchanged.
            val loaded = readList()
            if (loaded != null)
                applyList(loaded)
        }
    }

    /**
     * Replaces any pending delayed update. For example, two calls with 3000 one second apart give
     * a single update 3000 ms after the second call.
     */
    fun requestUpdateDelayed(checkTime: Long = 3000) {
        removeCallbacks(runnableUpdate)
        postDelayed(runnableUpdate, checkTime)
    }

    /**
     * If the request is not a Request, or has a cache for its update args, the spinner goes
     * through postIsRefreshing(true, 1500); otherwise it is shown at once.
     */
    private fun setRefreshWithoutUser() {
        val r = request
        if (r != null) {
            val cache = r !is Request<*> || r.hasCache(*r.getUpdateArgs(*args))
            if (cache) {
                postIsRefreshing(true, 1500)
            } else {
                setRefreshing(true)
            }
        }
    }

    /**
     * Steps in order: stop the old auto-refresh, show the current list, optionally send an update,
     * start a new auto-refresh, then show the spinner if a request is pending. onAttachedToWindow
     * passes hard = false.
     */
    private fun setupData(hard: Boolean = true) {
        detachData()

        val r = request
        if (r != null) {
            loadAdapter(hard)
            if (hasFirstUpdate) {
                waitForUpdateForAsync = false
                requestUpdate()
            }
            if (autoUpdateDelay != 0) {
                // The task captures r and runs until detachData. It sends only when
                // autoRequestCallback is set and returns true.
                service = object : RepeatingTask() {
                    override fun getTimeout(): Int = autoUpdateDelay
                    override fun process() {
                        autoRequestCallback?.let {
                            if (it.isNeedRequest()) {
                                r.Send(* r.getUpdateArgs(*args))
                            }
                        }
                    }
                }
                // autoUpdateDelay is passed as the task's timeout; a value of 0 means no task is
                // created.
                service!!.start()
            }
            if (isEnabled && r.hasRequest(*r.getUpdateArgs(*args))) {
                setRefreshWithoutUser()
            }
        }
    }

    /**
     * The task is cleared before scrolling, because scrollToPositionWithOffsetAndDuration would
     * store it again while an async load is still running.
     */
    internal fun tryScrollIfNeed() {
        val task = dataScrollTask
        if (task != null) {
            dataScrollTask = null
            scrollToPositionWithOffsetAndDuration(task.pos, task.offset, task.durationPerDpi)
        }
    }

    override fun getAdapter(): List<*> {
        return preparedAdapter ?: super.getAdapter()
    }

    /**
     * True if an update is pending, or if the request has more pages and a load-more request for
     * them is pending.
     */
    fun hasRequest(): Boolean {
        val r = request
        return if (r == null) {
            false
        } else r.hasRequest(*r.getUpdateArgs(*args))
                || (r.hasMore(*args) && r.hasRequest(*r.getDownUpdateArgs(*args)))

    }

    /**
     * Expects data to be a Request.Response; any other data gives false.
     */
    fun isErrorEvent(event: Int, data: Any?): Boolean {
        val r = request
        if (r != null && r.hasErrorEvent(event)) {
            val res = data as? Request.Response<*>
            return res != null && r.getDomainToken(*res.args) == domainToken
        }

        return false
    }

    /**
     * Unlike isErrorEvent, it casts the request to Request and takes the response from
     * getResultFromParam instead of casting data.
     */
    fun isMyErrorEvent(event: Int, data: Any?): Boolean {
        val r = request
        if (r != null && r.hasErrorEvent(event)) {
            val res = (r as Request<*>).getResultFromParam(data)
            return r.getDomainToken(*res.args) == domainToken
        }

        return false
    }

    /**
     * Same as isMyErrorEvent, but for OK events.
     */
    fun isMyOKEvent(event: Int, data: Any?): Boolean {
        val r = request
        if (r != null && r.hasOKEvent(event)) {
            val res = (r as Request<*>).getResultFromParam(data)
            return r.getDomainToken(*res.args) == domainToken
        }

        return false
    }

    /**
     * Same as isErrorEvent, but for OK events.
     */
    fun isOkEvent(event: Int, data: Any?): Boolean {
        val r = request
        if (r != null && r.hasOKEvent(event)) {
            val res = data as? Request.Response<*>
            return res != null && r.getDomainToken(*res.args) == domainToken
        }

        return false
    }

    /**
     * Binds for events, loads the data unless an async preload is running, then sends an update.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        EventsUtils.Bind(this)
        isAttached = true

        if (null != request && !isAsyncPreload)
            setupData(false)

        requestUpdate()
    }

    /**
     * Cancels any pending delayed update, unbinds events, stops both tasks and hides the spinner.
     */
    override fun onDetachedFromWindow() {
        removeCallbacks(runnableUpdate)

        super.onDetachedFromWindow()
        EventsUtils.Unbind(this)
        isAttached = false
        serviceWaitForOnline.stop()
        detachData()
        isRefreshing = false
    }

    /**
     * Threshold is max(5, 1.5 × visible span). For example, with items 10 to 20 visible the
     * threshold is 15, so a 30-item list (30 <= 35) is near enough to load more.
     */
    protected open fun onScroll() {
        val pos = linearLayoutManager.itemCount
        val lastVisibleIndex = lastVisibleIndex
        val firstVisibleIndex = firstVisibleIndex
        val loadTreshold = Math.max(5, (1.5f * (lastVisibleIndex - firstVisibleIndex)).toInt())
        if (!(pos <= lastVisibleIndex + loadTreshold)) {
            return
        }
        val r = request
        // Load-more needs no pending request on the request and a last applied list that reported
        // more pages.
        if (r != null && !r.hasRequest() && hasLoadMore) {
            val downUpdateArgs = r.getDownUpdateArgs(*args)
            // A null from getDownUpdateArgs leaves hasLoadMore set and sends nothing.
            if (downUpdateArgs != null) {
                hasLoadMore = false
                r.Send(*downUpdateArgs)
            }
        }
    }

    /**
     * Exceptions from loading are logged rather than thrown; nothing is loaded during an async
     * preload.
     */
    fun reloadAdapter() {
        if (request != null) {
            try {
                if (!isAsyncPreload) {
                    loadAdapter()
                }
            } catch (e: Exception) {
                Logger.send("ErrorGetList", e)
            }
        }
    }

    /**
     * isOnlyChangeAll is switched off for this one load and then restored to its previous value.
     */
    fun reloadAdapterForceAnimated() {
        if (request != null) {
            try {
                if (!isAsyncPreload) {
                    val oldOnChangeAll = isOnlyChangeAll
                    isOnlyChangeAll = false

                    loadAdapter()
                    isOnlyChangeAll = oldOnChangeAll
                }
            } catch (e: Exception) {
                Logger.send("ErrorGetList", e)
            }
        }
    }

    /**
     * During an async preload this only sets waitForUpdateForAsync, and the setDataAsync callback
     * sends the update later. The spinner is shown only if the view is enabled and the request is
     * still pending.
     */
    fun requestUpdate() {
        try {
            removeCallbacks(runnableUpdate)
            val r = request ?: return
            if (isAsyncPreload) {
                waitForUpdateForAsync = true
                return
            }
            if (request != null) {
                r.Send(* r.getUpdateArgs(*args))
                if (isEnabled && r.hasRequest(* r.getUpdateArgs(*args))) {
                    setRefreshWithoutUser()
                }
            }
        } catch (e: Exception) {
            Logger.send(e)
        }
    }

    /**
     * Sends the update without touching the spinner state.
     */
    fun requestUpdateWithoutRefreshing() {
        request?.let {
            it.Send(* it.getUpdateArgs(*args))
        }
    }

    /**
     * Because this setAdapter call is made outside loadAdapter, no load-more item is added to the
     * empty list.
     */
    open fun resetData() {
        request = null
        if (isRefreshing)
            isRefreshing = false
        setAdapter(ArrayList<Any>())
    }

    /**
     * The scroll always happens now; during an async load it is also stored so it is repeated
     * after the new list arrives.
     */
    override fun scrollToPositionWithOffsetAndDuration(pos: Int, offset: Int, durationPerDpi: Float) {
        if (isAsyncAdapterInProcess) {
            dataScrollTask = ScrollTask(pos, offset, durationPerDpi)
        }
        super.scrollToPositionWithOffsetAndDuration(pos, offset, durationPerDpi)
    }

    /**
     * Calls from outside loadAdapter pass the list through unchanged and leave hasLoadMore as it
     * was.
     */
    override fun setAdapter(arrayList: List<*>) {
        if (!itIsSetAdapterByLoadAdapter) {
            super.setAdapter(arrayList)
            return
        }
        val r = request
        hasLoadMore = r != null && r.hasMore(*args)
        if (r != null && hasLoadMore) {
            // The load-more item goes before any trailing DataItemSpace items, but no lower than
            // index 1. For example, [A, B, Space, Space] becomes [A, B, LoadMore, Space, Space].
            var posLoadMore = arrayList.size
            while (posLoadMore > 1 && arrayList[posLoadMore - 1] is DataItemSpace) {
                posLoadMore--
            }

            val dataItemHeaderLoadMore = DataItemLoadMore()
            dataItemHeaderLoadMore.colorAccent = colorAccent
            dataItemHeaderLoadMore.colorBackground = colorBackground
            dataItemHeaderLoadMore.hasMoreItems = hasLoadMore
            onSetLoadMoreData(dataItemHeaderLoadMore)
            // An ArrayList is changed in place; any other list is copied first.
            if (arrayList is ArrayList<*>) {
                (arrayList as ArrayList<Any>).add(posLoadMore, dataItemHeaderLoadMore)
                super.setAdapter(arrayList)
            } else {
                val withLoadMore = ArrayList<Any?>()
                withLoadMore.addAll(arrayList)
                withLoadMore.add(posLoadMore, dataItemHeaderLoadMore)
                super.setAdapter(withLoadMore)
            }
        } else {
            super.setAdapter(arrayList)
        }
    }

    /**
     * Read by the auto-refresh task as its timeout; a change takes effect at the next setupData.
     */
    var autoRefreshInterval: Int
        get() = autoUpdateDelay
        @JvmName("setAutoRefreshIntervalValue") set(seconds) { autoUpdateDelay = seconds }

    fun setAutoRefreshInterval(seconds: Int) {
        autoUpdateDelay = seconds
    }

    fun setAutoRequestCallback(callback: AutoRequestCallback) {
        autoRequestCallback = callback
    }

    fun setCustomGetListFunction(customGetListFunction: ((IListRequest, Array<Any?>) -> List<*>?)?) {
        this.customGetListFunction = customGetListFunction
    }

    /**
     * Clears the spinner and stores the request, args and token. If attached, it reloads at once
     * and scrolls; otherwise onAttachedToWindow does the loading.
     */
    open fun setData(req: IListRequest, vararg args: Any?) {
        if (isRefreshing)
            isRefreshing = false

        this.request = req
        this.args = arrayOf(*args)
        domainToken = req.getDomainToken(*args)
        if (isAttached) {
            setupData()
            scrollListAfterChangeSrc()
        }
    }

    /**
     * If the request holds memory-cached data, this behaves like setData but does not clear the
     * spinner. Otherwise it reads the cache in the background, ignores the result in the callback,
     * and then sets up; an update requested meanwhile is sent afterwards.
     */
    open fun setDataAsync(req: IListRequest, vararg args: Any?) {
        this.request = req
        this.args = arrayOf(*args)
        domainToken = request!!.getDomainToken(*args)
        if (if (request is Request<*>) (request as Request<*>).hasMemoryCacheData(*this.args) else false) {
            // сразу все хорошо
        } else {
            this.isAsyncPreload = true
            ThreadHelper.execute({
                var serializable : Serializable? = null
                val r = req
                if (r is Request<*>)
                    serializable = r.getCacheData(*this.args)
                serializable
            }) { _ ->
                this@UIRequestRecycle.isAsyncPreload = false
                if (this@UIRequestRecycle.isAttached) {
                    setupData()
                    scrollListAfterChangeSrc()

                    if (this@UIRequestRecycle.waitForUpdateForAsync) {
                        this@UIRequestRecycle.waitForUpdateForAsync = false
                        this@UIRequestRecycle.requestUpdate()
                    }
                }
            }
            return
        }
        if (isAttached) {
            setupData()
            scrollListAfterChangeSrc()
        }
    }

    /**
     * A new filter can shorten the list, so the load-more check is repeated.
     */
    override fun setFilter(itemFilter: UIArrayRecycle.ItemFilter?) {
        super.setFilter(itemFilter)
        onScroll()
    }

    fun setLoadMoreColors(colorBackground: Int, colorAccent: Int) {
        this.colorAccent = colorAccent
        this.colorBackground = colorBackground
    }

    fun setProgressColors(backgroundColor: Int, colorSchemeColor: Int) {
        setProgressBackgroundColorSchemeColor(backgroundColor)
        setColorSchemeColors(colorSchemeColor)
    }

    /**
     * On a matching OK event, it records the time, stops the spinner and notes whether the list
     * sits at its start: the first item fully visible for top-to-bottom lists, the last one
     * otherwise. It then reloads, scrolls back to the start if it was there, and re-checks
     * load-more.
     */
    override fun handle(event: Int, data: Any?) {
        val r = request
        if (r != null) {
            if (r.hasOKEvent(event)) {
                val res = data as? Request.Response<*>
                if (res != null) {
                    if (r.getDomainToken(*res.args) == domainToken) {
                        lastUpdate = System.currentTimeMillis()
                        isRefreshing = false

                        var first = false
                        try {
                            // Any exception from the position lookup counts as "not at start".
                            first = if (isTopToBottomList) {
                                linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0
                            } else {
                                linearLayoutManager.findLastCompletelyVisibleItemPosition() == adapter.itemCount - 1
                            }
                        } catch (e: Exception) {
                            first = false
                        }


                        loadAdapter()

                        try {
                            if (first && scrollToStartAfterUpdate)
                                // The scroll is posted with no delay when isOnlyChangeAll is set,
                                // and after 200 ms otherwise.
                                postDelayed({
                                    if (isTopToBottomList) {
                                        scrollToTop(true)
                                    } else {
                                        scrollToBottom(true)
                                    }
                                }, if (isOnlyChangeAll) 0L else 200L)
                        } catch (e: Exception) {
                        }

                        onScroll()
                    }
                }
            } else if (r.hasErrorEvent(event)) {
                val res = data as? Request.Response<*>
                if (res != null && r.getDomainToken(*res.args) == domainToken) {
                    isRefreshing = false
                    loadAdapter()
                    if (!isOnline() && service == null) {
                        serviceWaitForOnline.start()
                    }
                }
            }
        }
    }

    /**
     * Wraps the lambda so it can be used as an AutoRequestCallback.
     */
    fun setAutoRequestCallback(callback: () -> Boolean) {
        autoRequestCallback = object : AutoRequestCallback {
            override fun isNeedRequest(): Boolean
                = callback()
        }
    }

    open fun onSetLoadMoreData(data: DataItemLoadMore) {}

    interface AutoRequestCallback {
        fun isNeedRequest(): Boolean
    }

    /**
     * Marker row for load-more: a header that always passes filtering. Its hash depends only on
     * hasMoreItems.
     */
    class DataItemLoadMore : IListRequest.HeaderAware, UIArrayRecycle.FilterBypass {

        companion object {
            /**
             * Registered when the class is first initialized, so ListVisualizer can create a
             * UIItemLoadMore for these items.
             */
            init {
                ListVisualizer.Register(DataItemLoadMore::class.java) { UIItemLoadMore(it) }
            }
        }
        var hasMoreItems = false
        var colorAccent = 0xff000000.toInt()
        var colorBackground = 0
        @set:JvmName("setViewSetterValue")
        var viewSetter: ((View) -> Unit)? = null
        fun setViewSetter(viewSetter: ((View) -> Unit)?) { this.viewSetter = viewSetter }

        override fun isHeader(): Boolean = true

        override fun hashCode(): Int {
            return ArgumentHasher.Get("DataItemLoadMore", hasMoreItems)
        }
    }

    /**
     * Row with fixed height RealSizes.d60 and a centered square view that is RealSizes.d5 smaller
     * on each side length.
     */
    private class UIItemLoadMore(context: Context) : RelativeLayout(context), ListVisualizer.DataBinder<DataItemLoadMore> {


        private val view : View
        private val size : Int
        private val progressSize : Int
        init {
            view = View(context)
            size = RealSizes.d60
            progressSize = size - RealSizes.d5
            addView(view, LPR.create(progressSize, progressSize).center().get())
        }

        /**
         * The height is always forced to size; the width follows the parent's spec.
         */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY))
        }

        /**
         * With more items, it sets the background color and spinner drawable, then lets viewSetter
         * adjust the view; otherwise both are cleared.
         */
        override fun setData(position: Int, data: DataItemLoadMore) {
            if (data.hasMoreItems) {
                setBackgroundColor(data.colorBackground)
                SpinnerDrawable.SetFromProvider(view)
                data.viewSetter?.let {
                    it(view)
                }

            } else {
                setBackgroundColor(0xFFFFFF)
                view.setBackgroundDrawable(null)
            }
        }
    }
}
