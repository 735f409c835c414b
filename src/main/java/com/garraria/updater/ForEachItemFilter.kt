/*
 * Runs an action on each item it is asked about and always answers true, so every item it sees
 * counts as found.
 */
package com.garraria.updater

internal class ForEachItemFilter(private val _predicate: (DataResultDynamic.DataItemDynamic) -> Unit): DataResultDynamic.ItemFilter {
    override fun isFind(data: DataResultDynamic.DataItemDynamic, control: DataResultDynamic.IterateControl): Boolean {
        _predicate.invoke(data)
        return true
    }
}
