/*
 * A segmented-control row bound to UIItemSegment. It keeps parallel per-segment arrays: titles,
 * relative sizes and checked flags. The modify id hashes the checked flags and sizes, so toggling
 * a segment marks the row as changed while its id, built from the titles, stays stable.
 */
package com.session.core.data

import com.session.core.ui.UIItemSegment
import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer.RegisteredView

@RegisteredView(view = UIItemSegment::class)
class DataItemSegment @JvmOverloads constructor(
        var titles: Array<CharSequence>,
        var sizes: FloatArray = FloatArray(titles.size) {1f},
        // only the first segment is selected by default
        var checked: BooleanArray = BooleanArray(titles.size) {it < 1},
        var multiSelector: Boolean,
        var event: ISelectSegment) : IListRequest.IdentifiedItem {

    // This flag is not part of the modify id, so changing it alone does not mark the row as
    // changed.
    var isAccentColors = false
    var enabled = true

    // Collects the indices whose checked flag is true. For example, checked [false, true, true]
    // gives [1, 2]. The length of checked decides the range, not the length of titles.
    val selected: Array<Int>
        get() {
            val list = ArrayList<Int>()
            for (i in checked.indices)
                if (checked[i])
                    list.add(i)
            return list.toTypedArray()
        }

    // The titles are spread into a List before hashing, so the id depends only on the titles and
    // not on the flags or sizes.
    override fun getId(): Int
        = ArgumentHasher.Get(listOf(*titles))
    override fun getModifyId(): Int
        = ArgumentHasher.Get(checked, sizes, multiSelector, enabled)
}
