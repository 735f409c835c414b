/*
 * Registers itself as the IRatingSessiaHelper and registers the rating screens' URLs when the
 * module loads, then builds list items for those screens from data held by ratingSessiaApi and
 * dictionaryApi. Each item builder first registers the list visualizer for its subtype if that is
 * missing, then tags DataItemDynamic entries with a subtype and with flags such as user_id, isOpen
 * and isLastItem for the rows to read. The rating whose id is 1 is treated as the global rating:
 * getGlobalRatingTypeItem picks it out as a header, and getRatingTypeItems leaves it out. The
 * static instance points to the most recently constructed loader.
 */
package com.session.rating_sessia

import com.session.core.Urls
import com.session.core.extensions.getStr
import com.session.core.interfaces.IRatingSessiaHelper
import com.session.core.interfaces.api
import com.session.rating_sessia.ui.DataItemRatingHistoryMore
import com.session.rating_sessia.ui.DataItemRatingRanks
import com.session.rating_sessia.ui.DataItemRatingTitle
import com.session.rating_sessia.ui.DataItemRatingTypeSum
import com.session.rating_sessia.ui.DataItemRatingTypeSumProgress
import com.session.rating_sessia.ui.UIItemRatingGlobalType
import com.session.rating_sessia.ui.UIItemRatingHistory
import com.session.rating_sessia.ui.UIItemRatingType
import com.garraria.RealSizes
import com.garraria.ThreadTransanction
import com.garraria.modules.Helpers
import com.garraria.modules.IModuleLoader
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.ListVisualizer
import com.garraria.updater.Request
import com.garraria.updater.double_

class ModuleLoader: IModuleLoader(), IRatingSessiaHelper {
    companion object {
        /**
         * Reading instance before any ModuleLoader has been constructed throws, because this field
         * is lateinit.
         */
        private lateinit var Instance : ModuleLoader
        val instance: ModuleLoader
            get() = Instance
    }
    init {
        Instance = this
    }

    override fun getName(): String = "rating_sessia"

    override fun onLoad() {
        // Other modules look this helper up by the interface's fully qualified name, so this
        // string has to match it exactly.
        Helpers.register("com.session.core.interfaces.IRatingSessiaHelper", this)
        Urls.registerUrl("/rating/sessia", "com.session.rating_sessia.ui.UIScreenRatingSessia")
        Urls.registerUrl("/rating/sessia/%d", "com.session.rating_sessia.ui.UIScreenRatingSessia")
        Urls.registerUrl("/rating/sessia/top/%d", "com.session.rating_sessia.ui.UIScreenRatingSessiaTop")
        Urls.registerExample("/rating/sessia/top/%d?user_id=%d")
        Urls.registerExample("/rating/sessia/top/%d?user_id=%d&store_id=%d")
        Urls.registerUrl("/rating/sessia/stores", "com.session.rating_sessia.ui.UIScreenRatingSessiaStores")
        Urls.registerExample("/rating/sessia/stores?user_id=%d")
        Urls.registerUrl("/rating/sessia/history/%d", "com.session.rating_sessia.ui.UIScreenRatingSessiaHistory")
    }

    override fun createRightIconComponentScreen(): IRatingSessiaHelper.IRatingSessiaComponentScreen = ComponentScreenRating()

    override fun getGlobalRatingTypeItem(args: Array<Any?>, vertical_padding: Int?): DataItemDynamic? {
        if (!ListVisualizer.IsRegistered("SubtypeGlobalRatingType"))
            ListVisualizer.Register("SubtypeGlobalRatingType") { context -> UIItemRatingGlobalType(context) }

        val user_id = args.getOrNull(0) as? Int
        // Returns null when the rating list has no cached data or has no item with id 1;
        // vertical_padding and user_id may be stored as null.
        return api.ratingSessiaApi.ratingList.getCacheData(*args)?.searchItem("items") { item, _ -> item.getInteger(null, "id") == 1 }?.apply {
            setIsHeader(true)
            subtype = "SubtypeGlobalRatingType"
            setInteger(vertical_padding, "vertical_padding")
            setInteger(user_id, "user_id")
        }
    }

    override fun getRatingHistoryItems(state: IRatingSessiaHelper.DataRatingHistoryState): List<Any> {
        if (!ListVisualizer.IsRegistered(api.ratingSessiaApi.ratingHistory.subtype))
            ListVisualizer.Register(api.ratingSessiaApi.ratingHistory.subtype) { context -> UIItemRatingHistory(context = context) }

        val items = ArrayList<Any>()
        val mapState = state.mapState
        val mapHistories = state.mapHistories
        // Only type sums with a positive total are kept, and a missing total counts as 0.0, so
        // when every total is zero the list is empty and no title row is added.
        val list = api.ratingSessiaApi.ratingTypeSum.getList(*Request.EmptyArgs).filter { (it as DataItemDynamic).double_("total")?:0.0 > 0.0 }
        if (list.isNotEmpty())
            items.add(DataItemRatingTitle(getStr("rating_sessia_type_sum_title"), RealSizes.intSize32))
        // Carries whether the previous type was open; true before the first one
        var isFirstItem = true
        list.forEachIndexed { position, item ->
            if (item is DataItemDynamic) {
                val typeId = item.getInteger(0, "id")!!
                val isOpen = mapState.get(typeId)
                val history = mapHistories.get(typeId)
                // A type is shown as expanded only when it is open and its history has already
                // been loaded.
                item.setBoolean(isOpen && history != null, "isOpen")
                item.setBoolean(isFirstItem, "isFirstItem")
                // An open type is never marked last, because its history rows, a "more" row or a
                // progress row follow it and one of those ends the list.
                item.setBoolean(!isOpen && position == list.size - 1, "isLastItem")
                val sum = DataItemRatingTypeSum(item, state)
                ThreadTransanction.AppLog.log("TypeSumTest", "$position ${item.modifyId} $sum")
                items.add(sum)
                if (isOpen) {
                    if (history != null) {
                        val last = list.size - 1 == position
                        items.addAll(history)
                        // Exactly five history rows are followed by a "more" row that carries the
                        // last-item flag; with fewer rows the flag goes on the final history
                        // entry.
                        if (history.size == 5) {
                            items.add(DataItemRatingHistoryMore(typeSumId = typeId, isLastItem = last))
                        } else history.lastOrNull()?.let { (it as? DataResultDynamic)?.setBoolean(last, "isLastItem") }
                    } else items.add(DataItemRatingTypeSumProgress(index = position))
                }
                // Example: with three types where the second is open and has five history rows,
                // the list is title, sum 1, sum 2, five history rows, "more" (not last), sum 3,
                // and sum 3 gets isFirstItem true because the type before it was open.
                isFirstItem = isOpen
            }
        }
        return items
    }

    override fun getRatingRanksItem(globalItem: DataItemDynamic): Any? {
        val cacheData = api.dictionaryApi.ratingSessiaRanks.cacheData
        // Returns null until the ranks dictionary has been cached.
        return if (cacheData != null) DataItemRatingRanks(cacheData, globalItem) else null
    }

    /**
     * Entries that are not DataItemDynamic are dropped, and every remaining entry gets the user_id
     * from args, which is null when the first argument is missing or is not an Int.
     */
    override fun getRatingTypeItems(args: Array<Any?>): List<Any> {
        if (!ListVisualizer.IsRegistered("SubtypeRatingType"))
            ListVisualizer.Register("SubtypeRatingType") { context -> UIItemRatingType(context) }

        val user_id = args.getOrNull(0) as? Int
        return api.ratingSessiaApi.ratingList.getList(*args)
            .mapNotNull { item ->
                (item as? DataItemDynamic)?.let { dynamic ->
                    dynamic.setInteger(user_id, "user_id")
                    // Example: for ids 1, 2 and 3, only 2 and 3 are returned as SubtypeRatingType.
                    // Item 1 is relabelled as the global subtype but left out, since
                    // getGlobalRatingTypeItem supplies it.
                    if (dynamic.getInteger(null, "id") == 1) {
                        dynamic.subtype = "SubtypeGlobalRatingType"
                        null
                    } else {
                        dynamic.subtype = "SubtypeRatingType"
                        dynamic
                    }
                }
            }
    }
}
