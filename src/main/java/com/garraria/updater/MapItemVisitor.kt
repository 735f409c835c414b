/*
 * Maps each visited item through a lambda and appends the result to a list the caller owns.
 */
package com.garraria.updater

internal class MapItemVisitor(private val _predicate: (DataResultDynamic.DataItemDynamic) -> Any?, private val list: ArrayList<Any?>): DataResultDynamic.ItemVisitor {

    override fun isFind(data: DataResultDynamic.DataItemDynamic) {
        val result = _predicate.invoke(data)
        // Nulls are skipped: results 1, null and 3 leave the list holding 1 and 3.
        if (result != null) list.add(result)
    }

}
