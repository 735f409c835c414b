/*
 * Fills a currency row. The symbol comes from showCode, falling back to iso, and it becomes an
 * empty string when both are null.
 */
package com.session.core.ui

import android.content.Context
import com.session.core.data.DataCurrency
import com.session.core.extensions.currencySymbol

class UIItemCurrency(context: Context) : BaseUIItemCurrency<DataCurrency>(context) {

    override fun setData(data: DataCurrency) {
        textSymbol.text = (data.showCode ?: data.iso)?.currencySymbol(15, 0xFF000000.toInt()) ?: ""
        textName.text = data.name
    }

}
