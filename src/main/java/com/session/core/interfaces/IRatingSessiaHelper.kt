/*
 * Declares rating item builders, a rating-history state holder and a factory for a right-icon
 * component screen.
 */
package com.session.core.interfaces

import android.util.SparseArray
import android.util.SparseBooleanArray
import com.session.core.components.IComponentScreen
import com.garraria.updater.DataResultDynamic

interface IRatingSessiaHelper {

    fun getRatingRanksItem(item: DataResultDynamic.DataItemDynamic): Any?

    fun getGlobalRatingTypeItem(
        args: Array<Any?>,
        type: Int? = null,
    ): DataResultDynamic.DataItemDynamic?

    class DataRatingHistoryState{
        // Both sparse containers are keyed by Int. This state object is the input to
        // getRatingHistoryItems.
        val mapState = SparseBooleanArray()
        val mapHistories = SparseArray<List<Any>>()
    }

    fun getRatingHistoryItems(state: DataRatingHistoryState): List<Any>

    fun getRatingTypeItems(args: Array<Any?>): List<Any>

    abstract class IRatingSessiaComponentScreen: IComponentScreen() {

    }

    /**
     * Returns the nested abstract screen type, which adds no members to IComponentScreen.
     */
    fun createRightIconComponentScreen(): IRatingSessiaComponentScreen

    companion object {
        /**
         * The two subtype strings have distinct values, and IdGlobalRating is a plain Int
         * constant.
         */
        const val IdGlobalRating = 1
        const val SubtypeGlobalRatingType = "SubtypeGlobalRatingType"
        const val SubtypeRatingType = "SubtypeRatingType"
        const val HistoryLimit = 5
    }
}
