/*
 * A list row model for one file shown by UIItemFile. getId hashes the name, so each file path is
 * one row. getModifyId hashes the checked state and the video flag, so changing isChecked marks
 * the row as modified.
 */
package com.session.core.activity.pickimage

import com.garraria.ArgumentHasher
import com.garraria.RealSizes
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemFile::class)
class DataItemFile(
    val name: String,
    val isVideo: Boolean = false
) : IListRequest.IdentifiedItem, IListRequest.OffsetProvider, IListRequest.IDataOffsetAdvanced {
    override fun getId(): Int =
        ArgumentHasher.Get("DataItemFile", name)
    override fun getModifyId(): Int =
        ArgumentHasher.Get(isChecked, isVideo)
    /**
     * In UIItemFile, null draws no checkbox, a positive value draws a filled circle holding that
     * number, and zero or a negative value draws an empty circle.
     */
    var isChecked: Int? = null
    override fun getItemOffset(): Int =
        0
    override fun getItemBetweenOffset(): Int =
        RealSizes.d1
}
