/*
 * Predicate that is true only when result has no store gifts element at index zero.
 */
package com.session.maps.ui

import com.garraria.updater.DataResultDynamic
import com.garraria.updater.dynamic

private class NoGiftsStoreFilter : (DataResultDynamic) -> Boolean {
    override fun invoke(result: DataResultDynamic): Boolean =
        result.dynamic("store", "gifts", 0) == null
}
