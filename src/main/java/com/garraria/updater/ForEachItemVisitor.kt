/*
 * Adapts a lambda to ItemVisitor, running it on each item passed to isFind with nothing returned.
 */
package com.garraria.updater

internal class ForEachItemVisitor(private val _predicate: (DataResultDynamic.DataItemDynamic) -> Unit): DataResultDynamic.ItemVisitor {
    override fun isFind(data: DataResultDynamic.DataItemDynamic) {
        _predicate.invoke(data)
    }
}
