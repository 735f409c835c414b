/*
 * Wraps a predicate as an ItemFilter whose isFind returns the predicate's answer for the item and
 * leaves the control untouched.
 */
package com.garraria.updater

class FindItemFilter1(private val _predicate: (DataResultDynamic.DataItemDynamic) -> Boolean): DataResultDynamic.ItemFilter {
    override fun isFind(data: DataResultDynamic.DataItemDynamic, control: DataResultDynamic.IterateControl): Boolean {
        return _predicate.invoke(data)
    }
}
