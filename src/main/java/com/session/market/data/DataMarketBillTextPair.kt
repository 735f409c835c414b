/*
 * A bill row with a left and a right text. The left text alone identifies the row, and a change to
 * the optional right text shows up only as a change in modify id.
 */
package com.session.market.data

import com.session.market.ui.store.main.orders.UIItemMarketBillTextPair
import com.garraria.ArgumentHasher
import com.garraria.updater.ListVisualizer.RegisteredView
import com.garraria.updater.IListRequest.IdentifiedItem

@RegisteredView(view = UIItemMarketBillTextPair::class)
class DataMarketBillTextPair(
    val textLeft: CharSequence,
    val textRight: CharSequence? = null,
) : IdentifiedItem {

    override fun getId(): Int = ArgumentHasher.Get(DataMarketBillTextPair::class.java, textLeft)

    override fun getModifyId(): Int = ArgumentHasher.Get(textRight)

}
