/*
 * Title entry for UIItemRatingTopTitle that stores the title as a dynamic field. Its id hashes the
 * title, so two equal titles share one id.
 */
package com.session.rating_sessia.ui

import com.garraria.ArgumentHasher
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemRatingTopTitle::class)
class DataItemRatingTopTitle(title: String): DataResultDynamic.DataItemDynamic() {

    init {
        id = ArgumentHasher.Get(title)
        setString(title, "title")
    }

}
