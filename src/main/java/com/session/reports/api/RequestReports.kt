/*
 * Builds the screen of one report node as a list of typed rows and loads the report data for it
 * with a GET request. getList reads the cached response and picks the node whose children are
 * shown. It maps each child's server "type" to a view subtype, drops types it does not know and
 * groups rewards three per row. It then swaps in rows from RequestReportsSelected and adds spacers
 * between grid groups. For the home report, sendSync keeps a dated snapshot of an earlier response
 * and writes value deltas against it into each item.
 */
package com.session.reports.api

import com.session.core.AppConst
import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.session.core.data.DataItemNoDataFix
import com.session.core.interfaces.IBillingHelper
import com.session.core.interfaces.IReportHelper
import com.session.core.utils.Tags
import com.session.reports.ui.UIItemReportBarChart
import com.session.reports.ui.UIItemReportCaption
import com.session.reports.ui.UIItemReportDelimiter
import com.session.reports.ui.UIItemReportFolder
import com.session.reports.ui.UIItemReportFolder2
import com.session.reports.ui.UIItemReportFolderGrid
import com.session.reports.ui.UIItemReportImageString
import com.session.reports.ui.UIItemReportLineChart
import com.session.reports.ui.UIItemReportProgressBar
import com.session.reports.ui.UIItemReportReward
import com.session.reports.ui.UIItemReportRow
import com.garraria.EventsUtils
import com.garraria.RealSizes
import com.garraria.TimeUtils
import com.garraria.modules.Helpers
import com.garraria.recycle.DataItemSpace
import com.garraria.setting.SettingHelper
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer
import com.garraria.updater.Request
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * A single shared request object, so the visualizer registrations and the oldReports snapshot are
 * process-wide.
 */
object RequestReports : RequestDynamic("RequestReportsNew_v4"), IListRequest {

    init {
        setArrayName("items",true)
    }

    /**
     * Holds one earlier home-report response, tagged with a date "key", which sendSync uses as the
     * base for deltas; it is created on first use.
     */
    private val oldReports by lazy { SettingHelper.Storage<DataResultDynamic>(EventsUtils.Id("RequestReportsNewOldCache")) }

    /**
     * Clears the snapshot together with the inherited caches so that deltas do not survive a full
     * cache wipe.
     */
    override fun clearAllStorageCache() {
        super.clearAllStorageCache()
        oldReports.clear()
    }

    /**
     * Puts the parent id at index 0 and the account id at index 1; getList and getUrl read the
     * arguments back at these positions.
     */
    fun Args(parentId: String?, accountId: Int?): Array<Any?> = Request.Args(parentId, accountId)

    override fun getDownUpdateArgs(vararg args: Any?): Array<Any?> = Request.EmptyArgs

    /**
     * Passes the caller's arguments through unchanged as a new array.
     */
    override fun getUpdateArgs(vararg args: Any?): Array<Any?> = arrayOf(*args)

    override fun getList(vararg args: Any?): ArrayList<*> {
        // Only the first key is checked, so all eleven factories are registered together on the
        // first call and skipped afterwards.
        if (!ListVisualizer.IsRegistered("SubtypeReportFolder")) {
            ListVisualizer.Register("SubtypeReportFolder") { context -> UIItemReportFolder(context) }
            ListVisualizer.Register("SubtypeReportFolder2") { context -> UIItemReportFolder2(context) }
            ListVisualizer.Register("SubtypeReportFolder3") { context -> UIItemReportFolderGrid(context) }
            ListVisualizer.Register("SubtypeReportCaption") { context -> UIItemReportCaption(context) }
            ListVisualizer.Register("SubtypeReportRow") { context -> UIItemReportRow(context) }
            ListVisualizer.Register("SubtypeReportDelimiter") { context -> UIItemReportDelimiter(context) }
            ListVisualizer.Register("SubtypeReportCounterBar") { context -> UIItemReportBarChart(context) }
            ListVisualizer.Register("SubtypeReportCounterLines") { context -> UIItemReportLineChart(context) }
            ListVisualizer.Register("SubtypeReportReward") { context -> UIItemReportReward(context) }
            ListVisualizer.Register("SubtypeReportProgress") { context -> UIItemReportProgressBar(context) }
            ListVisualizer.Register("SubtypeReportImage") { context -> UIItemReportImageString(context) }
        }

        // Index 1 is the account id from Args; a missing index, a null or a non-Int value all end
        // up as null here, because the cast exception is caught.
        val reportId = try {
            args[1] as Int
        } catch (e: Throwable) {
            null
        }
        // When no billing helper is registered, the subscription gate below is skipped and the
        // report is built.
        val subscription = Helpers.get(IBillingHelper::class.java)
        val id = try {
            args.getOrNull(0)?.toString()
        } catch (e: Throwable) {
            null
        }
        return ArrayList<Any?>().apply {
            // Without a subscription the list is either the single no-subscription item (when the
            // tag is on) or empty.
            if (subscription != null && !subscription.hasSubscription()) {
                if (Tags.TAG_SUBSCRIPTION.get()) this += subscription.createDataItemNoSubscription()
                return@apply
            }
            var itemParent: DataResultDynamic.DataItemDynamic? = null
            getCacheData(*args)?.apply {
                // A response with exactly one top item that has children is treated as a wrapper,
                // and that item's children are shown whatever id was asked for.
                if (getLength(null, "items") == 1 && getLength(0, "items", 0, "childs") != 0) {
                    itemParent = getItem("id", null, "items", 0)
                } else {
                    // Walks the top items depth-first until one matches the requested id; the
                    // filter returns false so nothing is collected, and the breaker stops the walk
                    // at the first copy found.
                    getItemsArray("id", null, true, "items", DataResultDynamic.ItemFilter { item, breaker ->
                        itemParent = if (item.getString(null, "id") == id) item.copy() else searchById(id, item)
                        if (itemParent != null) breaker.setBreak()
                        false
                    })
                }
            }
            // With no matching node, the rows come from the whole cached response for these
            // arguments.
            var headers: ArrayList<Any?> = ArrayList(
                itemParent?.createList("id", "childs", null) ?: createList("id", *args)
            )

            // putSubtype sets the subtype and accountId on each item, and items whose type it does
            // not map (subtype null) are removed.
            headers = headers.filter {
                putSubtype(it as DataResultDynamic.DataItemDynamic, reportId)
                return@filter it.subtype != null
            }.let { ArrayList(it) }

            // Награды объединяются в строки по три
            if (headers.any { (it as? DataResultDynamic.DataItemDynamic)?.subtype == "SubtypeReportReward" }) {
                // Example: R1 R2 R3 R4 X R5 becomes [R1;R2;R3], [R4], X, [R5]; a non-reward item
                // closes the group in progress.
                val result = ArrayList<Any?>()
                val buffer = ArrayList<Reward>()

                headers.forEach {
                    val item = it as? DataResultDynamic.DataItemDynamic
                    if (item == null || item.subtype != "SubtypeReportReward") {
                        if (buffer.isNotEmpty()) {
                            result.add(createMergedItemFromTriple(buffer))
                            buffer.clear()
                        }
                        result.add(it)
                    } else {
                        // A fourth consecutive reward flushes the full group and starts a new one
                        // with this item.
                        if (buffer.size < 3) {
                            addTriple(buffer, item)
                        } else {
                            result.add(createMergedItemFromTriple(buffer))
                            buffer.clear()
                            addTriple(buffer, item)
                        }
                    }
                }
                if (buffer.isNotEmpty()) {
                    result.add(createMergedItemFromTriple(buffer))
                }
                // result is non-empty whenever headers held a reward, so headers is always
                // replaced here.
                if (result.isNotEmpty()) {
                    headers.clear()
                    headers.addAll(result)
                }
            }
            // An empty node with cached data shows a no-data row, but the home report stays empty.
            if (headers.size == 0 && hasCache(*args) && id != IReportHelper.ReportType.HOME.id) {
                headers.add(DataItemNoDataFix())
            }
            // Row items of the same id from RequestReportsSelected's cache for this account
            // replace the plain rows in place.
            val selectedData = RequestReportsSelected.getCacheData(reportId)
            if (selectedData != null) {
                // Builds a lookup from the selected data's "items", keyed by id.
                val items = selectedData.createMap("id", "items", "SubtypeReportRow")
                if (items != null && !items.isNullOrEmpty()) {
                    headers.forEachIndexed { i: Int, dataItem: Any? ->
                        val item = dataItem as? DataResultDynamic.DataItemDynamic ?: return@forEachIndexed
                        if (item.subtype == "SubtypeReportRow") {
                            // The replacement gets its subtype from its own type and is not
                            // filtered again, so it may end up with a subtype other than row.
                            items[item.id]?.let {
                                putSubtype(it, reportId)
                                headers[i] = it
                            }
                        }
                    }
                }
            }

            // Между соседними группами плиток разного типа вставляется отступ
            var last3Items = false
            // prevSubtype and last3Items change only for DataItemDynamic entries; any other entry
            // leaves them as they are.
            var prevSubtype = ""
            var i = 0
            while (i < headers.size) {
                // i already points past the current item, so i - 1 is its position in the calls
                // below.
                val dataItem = headers[i++]
                if (dataItem is DataResultDynamic.DataItemDynamic) {
                    when (dataItem.subtype) {
                        "SubtypeReportFolder2" -> {
                            // Three-column grid tiles.
                            dataItem.setColumnCount(3)
                            dataItem.setItemOffset(AppConst.GridPadding1)
                            if (last3Items && dataItem.subtype != prevSubtype) {
                                // The spacer goes in front of the current item, which moves to
                                // index i; the i++ steps past it so it is not handled twice.
                                // Example: F2 F2 F3 becomes F2 F2 space F3, while F2 Row F3 gets
                                // no spacer because the row reset last3Items.
                                headers.add(i - 1, DataItemSpace(0))
                                i++
                            }
                            last3Items = true
                        }
                        "SubtypeReportFolder3" -> {
                            // Two-column grid tiles with a smaller offset.
                            dataItem.setColumnCount(2)
                            dataItem.setItemOffset(RealSizes.intSize1)
                            if (last3Items && dataItem.subtype != prevSubtype) {
                                headers.add(i - 1, DataItemSpace(0))
                                i++
                            }
                            last3Items = true
                        }
                        else -> {
                            last3Items = false
                            // Every non-grid row is flagged as a header and ends the current grid
                            // run.
                            dataItem.setIsHeader(true)
                        }
                    }
                    prevSubtype = dataItem.subtype
                }
            }
            addAll(headers)
        }
    }

    /**
     * Uses the first reward's id and joins each field with ";" in buffer order, with an empty
     * string for a null field, so positions stay aligned across name, value and icon; an empty
     * buffer gives a blank item, but the callers never pass one.
     */
    private fun createMergedItemFromTriple(buffer: ArrayList<Reward>): DataResultDynamic.DataItemDynamic {
        return DataResultDynamic.DataItemDynamic().apply {
            if (buffer.isNotEmpty()) {
                id = buffer[0].id
                subtype = "SubtypeReportReward"
                setString(buffer.joinToString(";") { it.name ?: "" }, "name")
                setString(buffer.joinToString(";") { it.value ?: "" }, "value")
                setString(buffer.joinToString(";") { it.icon ?: "" }, "icon")
            }
        }
    }

    /**
     * One reward's fields, collected until a group of up to three is merged.
     */
    data class Reward(val id: Int, val name: String?, val value: String?, val icon: String?)

    private fun addTriple(buffer: ArrayList<Reward>, item: DataResultDynamic.DataItemDynamic) {
        buffer.add(Reward(item.id.toInt(), item.getString(null, "name"), item.getString(null, "value"), item.getString(null, "icon")))
    }

    /**
     * Depth-first search through "childs" that returns a copy of the first item whose id matches,
     * or null; recursion goes as deep as the tree.
     */
    private fun searchById(id: String?, item: DataResultDynamic.DataItemDynamic): DataResultDynamic.DataItemDynamic? {
        var result: DataResultDynamic.DataItemDynamic? = null
        item.getItemsArray("id", null, true, "childs", DataResultDynamic.ItemFilter { dataItem, breaker ->
            result = if (dataItem.getString(null, "id") == id) dataItem.copy() else searchById(id, dataItem)
            if (result != null) breaker.setBreak()
            false
        })
        return result
    }

    private fun getTestRewardItem(count: Int, url: String, name: String, value: String): DataResultDynamic.DataItemDynamic {
        return DataResultDynamic.DataItemDynamic().apply {
            this.id = count
            subtype = "SubtypeReportReward"
            setString(name, "name")
            setString(value, "value")
            setString(url, "icon")
        }
    }

    override fun getContainer(vararg args: Any?): Any? {
        return null
    }

    override fun getMethod(vararg args: Any?) = EMethod.Get

    /**
     * Arguments are read by position: id at 0, account id at 1, optional section at 2.
     */
    override fun getUrl(vararg args: Any?): String {
        val id = args.getOrNull(0)?.toString()
        val accountId = args.getOrNull(1) as? Int
        val section = args.getOrNull(2) as? Int
        return getReportsUserUrl(id, accountId, section)
    }

    /**
     * Example: id "5", account 7, no section gives Domain() +
     * "reports/v2/5?accountId=7&displayFull=false&count=false"; without an account it gives
     * "…/5?displayFull=false&count=false".
     */
    private fun getReportsUserUrl(id: String?, accountId: Int?, section: Int?): String {
        return CoreConst.Domain() + "reports/v2" + when {
            id != null -> "/$id"
            else -> ""
        } + when {
            accountId != null -> "?accountId=$accountId&"
            else -> "?"
        } + "displayFull=false" + "&count=" + (id == IReportHelper.ReportType.HOME.id) + when {
            section != null -> "&section=$section"
            else -> ""
        }
    }

    override fun getDomainArgsCount() = 2

    /**
     * Maps the server "type" to a view subtype; "filter", "string", "report" and "table" all
     * become plain rows, and "folder_narrow" shares the three-column grid with "folder2".
     */
    private fun putSubtype(it: DataResultDynamic.DataItemDynamic, reportId: Int?) {
        when ((it.getString("", "type") ?: "")) {
            "folder" -> it.subtype = "SubtypeReportFolder"
            "filter" -> it.subtype = "SubtypeReportRow"
            "string" -> it.subtype = "SubtypeReportRow"
            "caption" -> it.subtype = "SubtypeReportCaption"
            "report" -> it.subtype = "SubtypeReportRow"
            "table" -> it.subtype = "SubtypeReportRow"
            "reward" -> it.subtype = "SubtypeReportReward"
            "folder2" -> it.subtype = "SubtypeReportFolder2"
            "folder_grid" -> it.subtype = "SubtypeReportFolder3"
            "folder_narrow" -> it.subtype = "SubtypeReportFolder2"
            "progress_bar" -> it.subtype = "SubtypeReportProgress"
            "delimiter" -> it.subtype = "SubtypeReportDelimiter"
            "chart" -> when (it.getInteger(null, "chartType")) {
                // chartType 1 gives a line chart and 2 a bar chart; any other value gives null, so
                // the chart is dropped in getList.
                1 -> it.subtype = "SubtypeReportCounterLines"
                2 -> it.subtype = "SubtypeReportCounterBar"
                else -> it.subtype = null
            }
            "picture_string" -> it.subtype = "SubtypeReportImage"
            else -> it.subtype = null
        }
        // Runs for every item, even one whose subtype became null.
        it.setInteger(reportId, "accountId")
    }

    /**
     * The report is loaded in one page.
     */
    override fun hasMore(vararg args: Any?) = false

    override fun isNeedSave(vararg args: Any?) = true

    @Throws(InterruptedException::class)
    override fun sendSync(vararg args: Any?): DataResultDynamic {
        val data = super.sendSync(*args)
        // Deltas are computed only for a successful home-report response.
        if (data.isHttpOk() && args.getOrNull(0) == IReportHelper.ReportType.HOME.id) {
            // The day of the response, used as the key that tells snapshots apart.
            val date = SimpleDateFormat("dd_MM_yyyy", Locale.getDefault()).format(TimeUtils.getNow())
            data.setString(date, "key")
            var cache: DataResultDynamic? = oldReports.get()
            // When nothing is cached, the fresh response itself becomes the candidate snapshot.
            val actualCache = getCacheData(*args) ?: data
            // The snapshot is replaced only when its key differs from the candidate's, so all
            // responses with the same key are compared against the same base.
            if (cache == null || cache.getString(null, "key") != actualCache.getString(null, "key")) {
                oldReports.save(actualCache).also { cache = actualCache }
            }
            // Each top-level item of the fresh response is matched by id against the snapshot's
            // items.
            val oldItems = data.getItemsArray("id", "", false, "items", "{index}")
            oldItems.forEach { oldItem ->
                oldItem as DataResultDynamic.DataItemDynamic
                // The defaults are false and 0, so an item gets deltas when showDelta is set or
                // showDeltaType is non-zero.
                val showDelta = oldItem.getBoolean(false, "showDelta")
                val showDeltaType = oldItem.getInteger(0, "showDeltaType")
                if (showDelta || showDeltaType == null || showDeltaType != 0) {
                    // тип 2 меняет знак дельты
                    var changeRate: Int = if (showDeltaType != null && showDeltaType == 2) -1 else 1
                    (cache as DataResultDynamic).getItemsArray("id", "", false, "items", "{index}")?.forEach {
                        it as DataResultDynamic.DataItemDynamic
                        if (oldItem.getString(null, "id") == it.getString(null, "id")) {
                            // Values are truncated to Int before subtracting. Example: 12.7
                            // against an old 10 gives a valueDelta of 2, or -2 with showDeltaType
                            // 2.
                            val value1 = oldItem.getDouble(null, "value")?.toInt()
                            val value2 = oldItem.getDouble(null, "value2")?.toInt()
                            val valueOld1 = it.getDouble(null, "value")?.toInt()
                            val valueOld2 = it.getDouble(null, "value2")?.toInt()
                            if (value1 != null && valueOld1 != null) {
                                if (value1 != valueOld1) {
                                    // The delta field is written only when both values exist and
                                    // differ; otherwise the item keeps whatever valueDelta it
                                    // already had.
                                    oldItem.setInteger((value1 - valueOld1) * changeRate, "valueDelta")
                                }
                            }
                            if (value2 != null && valueOld2 != null) {
                                if (value2 != valueOld2) {
                                    oldItem.setInteger((value2 - valueOld2) * changeRate, "valueDelta2")
                                }
                            }
                        }
                    }
                }
            }
        }
        // Returned with the date key and the deltas added to the fresh response.
        return data
    }

    override fun getCacheType() = 2
}
