/*
 * Lets store-screen parts toggle the header and basket and check min state.
 */
package com.session.market.ui.store.main

interface StoreMainController {
    fun invalidateHeader(visible : Boolean)
    fun isMinState(): Boolean
    fun showBasket(show: Boolean)
}
