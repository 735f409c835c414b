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
    /**
     * Identity depends only on the path, so the same file keeps its row across list updates.
     */
    override val id: Int
        get() = ArgumentHasher.Get("DataItemFile", name)
    /**
     * A change in check state or video flag marks the row for redraw.
     */
    override val modifyId: Int
        get() = ArgumentHasher.Get(isChecked, isVideo)
    var isChecked: Int? = null
    override val itemOffset: Int
        get() = 0
    override val itemBetweenOffset: Int
        get() = RealSizes.d1
}
