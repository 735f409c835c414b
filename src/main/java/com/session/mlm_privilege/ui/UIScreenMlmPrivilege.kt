/*
 * Builds a two-column screen from two requests loaded together: one with statuses and their
 * privileges, one with per-type sums. A custom list function runs on each build. It reads both
 * cached responses and picks a valid selected status. It then lists the gallery, the banner and
 * privileges of that status, and each type sum, followed by its history rows when expanded. The
 * gallery's selection callback stores the new id and reloads the list. The expanded state lives in
 * a PrivilegeStateHistory, which is also passed to every type-sum item.
 */
package com.session.mlm_privilege.ui

import android.content.Context
import com.session.core.data.DataItemNoDataFix
import com.session.core.extensions.getStr
import com.session.core.extensions.postMainThread
import com.session.core.interfaces.api
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.mlm_privilege.PrivilegeItemSubtypes
import com.garraria.RealSizes
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.PairRequest
import com.garraria.updater.Request
import com.garraria.updater.int
import com.garraria.updater.list
import com.garraria.updater.string

class UIScreenMlmPrivilege(context: Context) : BaseScreen(context) {
    private val listView = getUIRecycle().apply {
        setGrid(2)
        hasBigOffsetBetweenDifferentSpansAlgorithm = false
    }

    /**
     * Latest cached responses, written by the list function before checkSelectedId reads them.
     */
    private var lastDataPrivilege: DataResultDynamic? = null
    private var lastDataTypeSum: DataResultDynamic? = null

    /**
     * Null until the first build; checkSelectedId replaces any id that is not found among the
     * statuses.
     */
    internal var selectedStatusId: Int? = null
    internal val uiGallery = UIItemMlmPrivilegeGallery(context).apply {
        // Picking a status in the gallery rebuilds the whole list, so the banner and privileges
        // follow the new selection.
        onSelectStatusId = {
            this@UIScreenMlmPrivilege.selectedStatusId = it
            listView.reloadAdapter()
        }
    }

    private val requestPrivilege = api.MLMPrivilegesApi.getUsersMlmPrivilege
    private val requestPrivilegeTypeSum = api.MLMPrivilegesApi.getUsersMlmPrivilegeTypeSum
    private val stateHistory = PrivilegeStateHistory()

    private val request = PairRequest("RequestUIScreenMlmPrivilege", requestPrivilege, requestPrivilegeTypeSum)

    init {
        listView.setCustomGetListFunction { _, _ ->
            val list = ArrayList<Any>()
            val dataPrivilege = requestPrivilege.cacheData
            val dataTypeSum = requestPrivilegeTypeSum.cacheData
            // These must be assigned before checkSelectedId, which searches lastDataPrivilege and
            // not the local value.
            lastDataPrivilege = dataPrivilege
            lastDataTypeSum = dataTypeSum
            checkSelectedId()

            // An empty statuses list shows only the no-data item. A null response fails this test,
            // so the gallery and banner are skipped but type sums can still appear.
            if (dataPrivilege?.getLength(null, "statuses") == 0) {
                list.add(DataItemNoDataFix())
            } else {
                if (dataPrivilege != null) {
                    // The gallery's data is posted to the main thread, while the gallery itself is
                    // added to the list right away.
                    postMainThread {
                        uiGallery.setData(selectedStatusId, dataPrivilege)
                    }
                    list.add(uiGallery)
                }
                // Inside run, a missing matching status or missing privileges ends only this block
                // through return@run, and the type sums below are still built.
                run {
                    val item = dataPrivilege
                        ?.searchItem("statuses") { dataItemDynamic, i ->
                            int(dataItemDynamic, "id") == selectedStatusId
                        }
                        ?: return@run

                    val select = item.copy(PrivilegeItemSubtypes.subtypePrivilegeBanner)
                    // The banner item is given id 0.
                    select.id = 0
                    select.setIsHeader(true)
                    select.setItemOffset(RealSizes.d16)
                    select.setItemBetweenOffset(RealSizes.d8)
                    list.add(select)

                    val typesPrivilege = list(item, "privileges") ?: return@run
                    list += DataItemPrivilegeTitle(getStr("mlm_privilege_your_privileges"))

                    // Privileges of block 5 are collected as plain descriptions
                    val listOther = ArrayList<String>()
                    // Example: blocks 1, 5, 2, 5 give two block items in order, then one combined
                    // item after them holding both block-5 descriptions. A block-5 entry with no
                    // description is skipped by continue.
                    for (value in typesPrivilege) {
                        val block = int(value, "block")

                        if (block != 5) {
                            val item = value
                                .copy(PrivilegeItemSubtypes.subtypePrivilegeBlock)
                            item.setItemOffset(RealSizes.d16)
                            item.setItemBetweenOffset(RealSizes.d8)
                            list.add(item)
                        } else {
                            listOther += string(value, "description") ?: continue
                        }
                    }
                    if (listOther.isNotEmpty()) {
                        list += DataItemPrivilegeBlockOther(listOther)
                    }
                }

                val mapState = stateHistory.mapState
                val mapHistories = stateHistory.mapHistories

                run {
                    val dataSum = dataTypeSum ?: return@run
                    val typesSum = list(dataSum, "items") ?: return@run

                    list += DataItemPrivilegeTitle(getStr("mlm_privilege_type_sum_title"))

                    // Starts true so the first type is flagged isFirstItem. After that, any item
                    // that follows an open one is flagged isFirstItem too.
                    var isPrevOpen = true

                    for ((index, item) in typesSum.withIndex()) {
                        val typeId = int(item, "id") ?: 0
                        // SparseBooleanArray returns false for an id it does not hold, so types
                        // start collapsed. A type with no id is looked up as 0.
                        val isOpen = mapState[typeId]
                        val history = mapHistories[typeId]

                        // isOpen is set only once history is loaded. A type that is open in the
                        // map but not yet loaded is flagged not open.
                        item.setBoolean(isOpen && history != null, "isOpen")
                        item.setBoolean(isPrevOpen, "isFirstItem")
                        // An open last item is not flagged isLastItem, because its history rows or
                        // progress item come after it.
                        item.setBoolean(!isOpen && index == typesSum.lastIndex, "isLastItem")

                        list += DataItemPrivilegeTypeSum(item, stateHistory)

                        isPrevOpen = isOpen

                        if (isOpen) {
                            if (history != null) {
                                list.addAll(history)
                                // A history of exactly five rows gets a more item for its type.
                                // Any other size gets none.
                                if (history.size == 5) {
                                    list += DataItemPrivilegeHistoryMore(typeId)
                                }
                            } else {
                                // The type is open but has no loaded rows, so a progress item with
                                // its id takes their place.
                                list += DataItemPrivilegeHistoryProgress(typeId)
                            }
                        }
                    }
                }
            }

            list
        }

        listView.setData(request, Request.EmptyArgs, Request.EmptyArgs)
    }

    /**
     * Keeps the id only if lastDataPrivilege holds a status with it. With no data, the search
     * yields null, so any id is dropped, and the fallbacks also yield null.
     */
    private fun checkSelectedId(selectedStatusId: Int? = this.selectedStatusId) {
        var id = selectedStatusId

        if (id != null) {
            lastDataPrivilege
                ?.searchItem("statuses") { dataItemDynamic, i ->
                    int(dataItemDynamic, "id") == id
                } ?: run {
                    id = null
                }
        }

        // Falls back to a status with a card, then to status 1, then to the first status
        if (id == null) {
            // Example: for statuses 2 (no card), 1 and 3 (with end_date and card_number), 3 is
            // picked. With no carded status, 1 is picked. Without status 1 either, 2 is picked.
            id = (lastDataPrivilege
                ?.searchItem("statuses") { dataItemDynamic, i ->
                    string(dataItemDynamic, "end_date") != null && string(dataItemDynamic, "card_number") != null
                }
                ?: lastDataPrivilege
                ?.searchItem("statuses") { dataItemDynamic, i ->
                    int(dataItemDynamic, "id") == 1
                }
                ?: lastDataPrivilege
                ?.searchItem("statuses") { dataItemDynamic, i ->
                    true
                })
                ?.let {
                    int(it, "id")
                }
        }

        // Always written, so null clears a previous selection.
        this.selectedStatusId = id
    }

    override fun getInAppUrl(): String {
        return "/mlm_privilege"
    }

    override fun getTitle(): CharSequence {
        return getStr("mlm_privilege")
    }

}
