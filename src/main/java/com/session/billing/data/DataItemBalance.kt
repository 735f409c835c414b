/*
 * Wraps a dynamic balance result as a list item drawn by UIItemBalance.
 */
package com.session.billing.data

import com.session.billing.ui.UIItemBalance
import com.garraria.ArgumentHasher
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemBalance::class)
class DataItemBalance(var data: DataResultDynamic, val isTransferButton: Boolean = false) : IListRequest.IdentifiedItem {

    /**
     * The id hashes only the class and the flag, so the transfer-button item and the plain item
     * stay distinct, while new data keeps the same id.
     */
    override fun getId(): Int
        = ArgumentHasher.Get( DataItemBalance::class.java, (isTransferButton))

    /**
     * Hashes the wrapped data, so a change in it can be told apart from a change in identity.
     */
    override fun getModifyId(): Int
        = ArgumentHasher.Get( data )
}
