/*
 * Title entry for UIItemRatingTitle that stores the title and a horizontal offset (default
 * intSize16) as dynamic fields. Its id hashes the title, so equal titles share an id.
 */
package com.session.rating_sessia.ui

import com.garraria.ArgumentHasher
import com.garraria.RealSizes
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemRatingTitle::class)
class DataItemRatingTitle(title: String, offsetX: Int = RealSizes.intSize16): DataResultDynamic.DataItemDynamic() {
    init {
        id = ArgumentHasher.Get(title)
        setString(title, "title")
        setInteger(offsetX, "offsetX")
    }
}
