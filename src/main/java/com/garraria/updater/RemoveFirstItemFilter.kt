/*
 * Counts every item it is asked about in a shared IntRef, then answers with the predicate.
 */
package com.garraria.updater

import kotlin.jvm.internal.Ref

class RemoveFirstItemFilter(private val index: Ref.IntRef, private val _predicate: (DataResultDynamic.DataItemDynamic) -> Boolean): DataResultDynamic.ItemFilter {
    override fun isFind(data: DataResultDynamic.DataItemDynamic, control: DataResultDynamic.IterateControl): Boolean {
        // Because the count rises before the predicate runs, a counter started at -1 reads 2 when
        // the third item matches.
        index.element++
        return _predicate.invoke(data)
    }
}
