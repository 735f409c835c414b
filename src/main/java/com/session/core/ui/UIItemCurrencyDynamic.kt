/*
 * Fills a currency row from a dynamic data item. The symbol comes from getCurrencySymbol at size
 * 15 in opaque black, and the name comes from currencyName.
 */
package com.session.core.ui

import android.content.Context
import com.session.core.extensions.currencyName
import com.session.core.extensions.getCurrencySymbol
import com.garraria.updater.DataResultDynamic

class UIItemCurrencyDynamic(context: Context) : BaseUIItemCurrency<DataResultDynamic.DataItemDynamic>(context) {

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        textSymbol.text = data.getCurrencySymbol(15, 0xFF000000.toInt())
        textName.text = data.currencyName
    }

}
