/*
 * Turns a predicate into an ItemFilter; isFind reports the predicate's result and passes nothing
 * to the iteration control.
 */
package com.garraria.updater

class FindItemFilter2(private val _predicate: (DataResultDynamic.DataItemDynamic) -> Boolean): DataResultDynamic.ItemFilter {
    override fun isFind(data: DataResultDynamic.DataItemDynamic, control: DataResultDynamic.IterateControl): Boolean {
        return _predicate.invoke(data)
    }
}
