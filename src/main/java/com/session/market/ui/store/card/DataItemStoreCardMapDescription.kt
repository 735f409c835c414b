/*
 * A header list item for pickup and delivery details, drawn by UIItemStoreCardMapDescription
 * through the RegisteredView annotation; isValid lets callers skip it when there is nothing to
 * show.
 */
package com.session.market.ui.store.card

import com.session.core.extensions.noZero
import com.session.core.extensions.notEmpty
import com.garraria.ArgumentHasher
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemStoreCardMapDescription::class)
class DataItemStoreCardMapDescription(val data: DataResultDynamic):
    IListRequest.IdentifiedItem,
    IListRequest.HeaderAware {

    override fun getId(): Int
        = ArgumentHasher.Get("DataItemStoreCardMapDescription")

    override fun getModifyId(): Int
        = ArgumentHasher.Get(data)

    fun isValid(): Boolean {
        val comment = data.getString(
            null,
            "pickup",
            "comment"
        )?.notEmpty()
        val pickupPrice = data.getDouble(null, "pickup_price")?.noZero()
        val deliveryPrice = data.getDouble(null, "delivery_price")?.noZero()
        val pickupLat = data.getDouble(null, "pickup", "lat")?.noZero()
        val pickupLng = data.getDouble(null, "pickup", "lng")?.noZero()

        // && binds tighter than ||, so coordinates count only as a pair: the item is valid if the
        // comment, the pickup price or the delivery price survives notEmpty()/noZero(), or if both
        // lat and lng do. A lat alone with lng reduced to null does not count.
        return comment != null ||
                pickupPrice != null ||
                deliveryPrice != null ||
                pickupLat != null &&
                pickupLng != null
    }

    override fun toString(): String = data.toString()

    override fun isHeader(): Boolean = true
}
