/*
 * Wraps one picked file for the image selector; null data marks the empty add slot. getId hashes
 * the path and url, while getModifyId also hashes cellAspect and itemId.
 */
package com.session.core.utils.imageselector

import com.session.core.utils.PickFileUtils
import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemImageSelector::class)
class DataItemImageSelector(var data: PickFileUtils.DataPickFile?, var cellAspect: Double) : IListRequest.IdentifiedItem {
    var itemId: Int? = null
    var url: String? = null

    override fun getId(): Int = ArgumentHasher.Get("DataItemImageSelector", data?.path, url)

    override fun getModifyId(): Int = ArgumentHasher.Get(data, cellAspect, url, itemId)
    /**
     * Checks data only, so an entry holding just a url is not empty.
     */
    fun isEmpty() = data == null
}
