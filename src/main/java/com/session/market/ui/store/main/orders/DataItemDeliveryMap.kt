/*
 * Carries a dynamic delivery result to UIItemDeliveryMap for display.
 */
package com.session.market.ui.store.main.orders

import com.garraria.ArgumentHasher
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemDeliveryMap::class)
class DataItemDeliveryMap(val data: DataResultDynamic) : IListRequest.IdentifiedItem{
    /**
     * Hashed from the class alone, so every instance shares one id.
     */
    override fun getId(): Int = ArgumentHasher.Get(DataItemDeliveryMap::class.java)
    /**
     * Follows the result's hashCode, so a change in the result's hash changes the modify id.
     */
    override fun getModifyId(): Int = data.hashCode()
}
