/*
 * A module-internal ItemFilter that answers isFind with the wrapped predicate and never uses the
 * iteration control.
 */
package com.garraria.updater

internal class FilterItemFilter2(private val _predicate: (DataResultDynamic.DataItemDynamic) -> Boolean): DataResultDynamic.ItemFilter {
    override fun isFind(data: DataResultDynamic.DataItemDynamic, control: DataResultDynamic.IterateControl): Boolean {
        return _predicate.invoke(data)
    }
}
