/*
 * Adapts a lambda to ItemFilter: isFind returns the lambda's result for each item and ignores the
 * iteration control.
 */
package com.garraria.updater

class FilterItemFilter1(private val _predicate: (DataResultDynamic.DataItemDynamic) -> Boolean): DataResultDynamic.ItemFilter {
    override fun isFind(data: DataResultDynamic.DataItemDynamic, control: DataResultDynamic.IterateControl): Boolean {
        return _predicate.invoke(data)
    }
}
