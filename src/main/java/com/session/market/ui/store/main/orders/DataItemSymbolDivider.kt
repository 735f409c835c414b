/*
 * Describes a divider row, drawn by UIItemSymbolDivider, made from a symbol string, a size and a
 * color that defaults to black.
 */
package com.session.market.ui.store.main.orders

import android.graphics.Color

import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.RegisteredView(view = UIItemSymbolDivider::class)
class DataItemSymbolDivider(
        private val dataId: Int,
        val symbol: String,
        val size: Int,
        val color: Int = Color.BLACK,
) : IListRequest.IdentifiedItem {
    /**
     * Every constructor value feeds the id, so dataId lets otherwise identical dividers get
     * separate ids.
     */
    override fun getId(): Int = ArgumentHasher.Get(DataItemSymbolDivider::class.java, dataId, symbol, size, color)
    override fun getModifyId(): Int = 0
}
