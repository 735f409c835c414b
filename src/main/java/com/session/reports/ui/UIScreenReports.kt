/*
 * Shows one folder of reports as a six-column grid, fills its background from the loaded items,
 * and fetches per-item values lazily for the rows currently on screen. Events reach handle, which
 * first passes them to a RequestQueue. The queue holds three ListBuilders that gather visible item
 * ids needing values and send RequestReportsSelected batches. Scrolling, a finished list load and
 * each selected-data response all call requestSelectedData again. A successful response reloads
 * the adapter, and the rebuilt rows then show the fetched values.
 */
package com.session.reports.ui

import android.content.Context
import android.graphics.Color
import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView
import com.session.core.CoreConst
import com.session.core.activity.gallery.DataGallery
import com.session.core.drawable.DrawableSessiaGradient
import com.session.core.extensions.getStr
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.splitTokenizer
import com.session.core.extensions.postMainThread
import com.session.core.interfaces.DataDynamicHeaderPage
import com.session.core.interfaces.IDynamicHeaderManager
import com.session.core.interfaces.IReportHelper
import com.session.core.interfaces.IScreenDynamicHeader
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.ui.shell.nav.overlayByAppData
import com.session.core.ui.shell.nav.IScreenHelpOverlay
import com.session.core.ui.shell.nav.IScreenNoResizeWithKeyboard
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.CoreStarter
import com.session.reports.api.RequestReports
import com.session.reports.api.RequestReportsSelected
import com.garraria.CharsStyler
import com.garraria.TimeUtils
import com.garraria.recycle.UIRequestRecycle
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

@Keep
class UIScreenReports(context: Context, private val folderId: Any?, private val accountId: Int?, private var dataParent: DataResultDynamic.DataItemDynamic?) : BaseScreen(
    context), IScreenGetUrl, IScreenNoResizeWithKeyboard, IScreenDynamicHeader {
    /**
     * A ReportType folder is identified by its id; any other folderId is used through toString,
     * and null means the root report list.
     */
    private val parentId: String? = if (folderId is IReportHelper.ReportType) folderId.id else folderId?.toString()
    /**
     * Three builders let up to three selected-data requests be in flight at once.
     */
    private val queue: RequestQueue = RequestQueue(this, 3)
    private val reportsArgs: Array<Any?> = RequestReports.Args(parentId, accountId)
    /**
     * Every scroll asks the queue for values of newly visible rows; idle builders rescan and busy
     * ones ignore the call.
     */
    private val listView: UISessionRequestRecycle = getUIRecycle().apply {
        setGrid(6)
        recycleView.addOnScrollListener(
            object: RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    queue.requestSelectedData()
                }
            }
        )
        setActionListener(UIItemReportReward.ActionRewardClicked) { _, position ,item ->
            val list = arrayListOf<String>()
            val listNames = arrayListOf<CharSequence>()
            // The gallery covers the icons of every reward item in the adapter, not only the
            // tapped one, so that paging can move across all rewards.
            this.adapter.forEach { item ->
                val itemAdapter = (item as? DataResultDynamic.DataItemDynamic?) ?: return@forEach
                if (itemAdapter.subtype == "SubtypeReportReward") {
                    val icons = itemAdapter.getString("", "icon")
                    list += icons.splitTokenizer(';').map { icon ->
                        if (icon.startsWith("http")) {
                            icon
                        } else {
                            "${CoreConst.releaseDomain}$icon"
                        }
                    }
                    val names = itemAdapter.getString("", "name")
                    val values = itemAdapter.getString("", "value").splitTokenizer(';')
                    // Each name is paired with the value at the same index; a name without a
                    // matching value gets an empty second line.
                    listNames += names.splitTokenizer(';').mapIndexed { index: Int, name: String ->
                        CharsStyler.create().append(name, Color.WHITE).append("\n")
                            .append(values.getOrNull(index) ?: "", 14, Color.LTGRAY).get()
                    }
                }
            }
            if (list.isNotEmpty()) {
                // The tapped icon is normalised the same way as the list entries, so indexOf can
                // find it among them.
                val icon = (item as DataResultDynamic.DataItemDynamic).getString("", "icon")
                val selectedIcon = icon.splitTokenizer(';').getOrNull(position)?.let { selected ->
                    if (selected.startsWith("http")) selected else "${CoreConst.releaseDomain}$selected"
                } ?: ""
                CoreStarter.Gallery(context, DataGallery(list.indexOf(selectedIcon), list, listNames))
            }
        }
        // Any reward item in a loaded page switches the screen to the gradient background, and a
        // page without one switches it back to white. The change goes through postMainThread
        // because the setter changes the view background.
        setCustomGetListFunction { request, requestData ->
            val output = request.getList(*requestData)
            val background = output.firstOrNull { item ->
                (item as? DataResultDynamic.DataItemDynamic?)?.subtype == "SubtypeReportReward"
            }
            postMainThread {
                reportBackground = if (background == null) ReportBackground.White else ReportBackground.Gradient
            }
            output
        }
    }

    /**
     * The setter touches the background only when the value changes, and null is drawn the same as
     * White.
     */
    internal var reportBackground: ReportBackground? = null
        set(value) {
            if (field != value) {
                when (value) {
                    ReportBackground.Gradient -> setBackgroundSafe(DrawableSessiaGradient())
                    ReportBackground.White, null -> setBackgroundSafe(null)
                }
            }
            field = value
        }

    /**
     * White is set before the first load, so the background is defined until the first page
     * decides it.
     */
    init {
        reportBackground = ReportBackground.White
        listView.setData(RequestReports, *reportsArgs)
        if (dataParent == null) {
            setupParentData()
        }
    }

    /**
     * For a subfolder, dataParent is looked up again in the cached RequestReports data for the
     * same args; with no cache it becomes null. The root list keeps its current value.
     */
    private fun setupParentData() {
        dataParent = if (parentId != null) {
            RequestReports.getCacheData(*reportsArgs)?.getItem("id", null, "items", 0)
        } else {
            dataParent
        }
    }

    override fun getHelpOverlay(): IScreenHelpOverlay.DataHelpOverlay? {
        return if (parentId == null)
            "reports".overlayByAppData()
        else
            null
    }

    /**
     * For example, parentId "12" with accountId 5 gives "/report/12/5", and with no accountId it
     * gives "/report/12".
     */
    override fun getInAppUrl(): String {
        return if (parentId == null) {
            "/report"
        } else if (accountId != null) {
            "/report/$parentId/$accountId"
        } else {
            "/report/$parentId"
        }
    }

    /**
     * A ReportType title wins, then the parent row's name, then the generic reports string.
     */
    override fun getTitle(): CharSequence {
        val title = ((folderId as? IReportHelper.ReportType?)?.title)?.getStr()
        return title ?: dataParent?.getString(null, "name") ?: "reports".getStr()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        listView.requestUpdate()
    }

    override fun onInitHeader(manager: IDynamicHeaderManager, page: DataDynamicHeaderPage) {
        setBackground(null)
    }

    override fun onHeaderScroll(offset: Int) {

    }

    /**
     * Every event reaches the queue first. A swipe refresh zeroes each cached item's time, which
     * makes rebuildListId treat those items as timed out and fetch them again.
     */
    override fun handle(eventId: Int, param: Any?) {
        queue.handle(eventId, param)
        when (eventId) {
            UIRequestRecycle.EventSwipeRefresh -> {
                BaseUIItemReportChart.setChartIds.clear()
                RequestReportsSelected.getCacheData(accountId)?.itterate("items") { item, _ ->
                    item.setLong(0L, "time")
                    false
                }
                listView.reloadAdapter()
            }
            else -> {
                // After the list loads, the parent data and title are refreshed, and the value
                // scan is posted so that it runs against the newly laid out rows.
                if (listView.isMyOKEvent(eventId, param)) {
                    setupParentData()
                    if (folderId !is IReportHelper.ReportType) {
                        (searchNavShell())?.setupTitle()
                    }
                    post {
                        queue.requestSelectedData()
                    }
                }
            }
        }
    }

    /**
     * Each response is broadcast to all builders; only the builder whose token matches the
     * response acts on it.
     */
    class RequestQueue(val parent: UIScreenReports, count: Int) {
        val list: Array<ListBuilder> = Array(count) {
            ListBuilder(this)
        }

        fun handle(eventId: Int, param: Any?) {
            when {
                RequestReportsSelected.hasOKEvent(eventId) -> {
                    val result = RequestReportsSelected.getResultFromParam(param)
                    list.forEach {
                        it.handleEvent(result)
                    }
                }
                RequestReportsSelected.hasErrorEvent(eventId) -> {
                    val result = RequestReportsSelected.getResultFromParam(param)
                    list.forEach {
                        it.handleErrorEvent(result)
                    }
                }
            }
        }

        fun requestSelectedData() {
            list.forEach {
                it.tryBuildList()
            }
        }
    }

    /**
     * A token of 0 means this builder has no request in flight.
     */
    class ListBuilder(private val queue: RequestQueue) {
        private var token: Int = 0
        private val listIds: HashSet<String> = hashSetOf()

        private fun rebuildListId() {
            // With nothing visible both positions are -1, and elementAtOrNull(-1) yields null, so
            // nothing is collected.
            val firts = queue.parent.listView.linearLayoutManager.findFirstVisibleItemPosition()
            val last = queue.parent.listView.linearLayoutManager.findLastVisibleItemPosition()
            for (i in firts..last) {
                val item = queue.parent.listView.adapter.elementAtOrNull(i) as? DataResultDynamic.DataItemDynamic?
                if (item != null && (item.getBoolean(false, "countable") == true || item.getString("", "type") == "filter")) {
                    val value = item.getString(null, "value")
                    val isTimedOut = (TimeUtils.getNow().time - item.getLong(0L, "time")) > RequestReportsSelected.TimeoutRequestReportsSelected
                    if (value == null || isTimedOut) {
                        val id = item.getString(null, "id")
                        // skip ids already queued by any builder
                        if (id != null && !queue.list.any { it.listIds.contains(id) }) {
                            listIds += id
                        }
                    }
                }
            }
        }

        /**
         * On error the ids are dropped and the scan runs again, so the same visible ids are
         * requested again.
         */
        fun handleErrorEvent(result: Request.Response<DataResultDynamic>) {
            if (token == result.token?.toInt()) {
                token = 0
                listIds.clear()
                queue.requestSelectedData()
            }
        }

        fun handleEvent(result: Request.Response<DataResultDynamic>) {
            if (token == result.token?.toInt()) {
                token = 0
                queue.parent.listView.reloadAdapter()
                listIds.clear()
                queue.requestSelectedData()
            }
        }

        /**
         * Because ids are deduplicated across builders, the first idle builder collects every
         * pending id, and the others stay empty until it is busy. listIds is not cleared here, so
         * repeated calls within the 200 ms delay add to the same batch.
         */
        fun tryBuildList() {
            if (token == 0) {
                rebuildListId()
                if (listIds.isNotEmpty()) {
                    queue.parent.postDelayed(workRunnable, 200L)
                }
            }
        }

        /**
         * The check is repeated because several delayed runnables may be pending, and only the
         * first one sends. A copy of listIds is sent, since this set is cleared when the response
         * arrives.
         */
        private val workRunnable = Runnable {
            if (listIds.isNotEmpty() && token == 0) {
                token = RequestReportsSelected.Send(queue.parent.accountId, hashSetOf<String>().also {
                    it += listIds
                }).toInt()
            }
        }
    }
}
