/*
 * Fills a panel from the first entry of the store's gifts: an image or a name placeholder, plus a
 * price label. openGift opens a URL built from that gift's id and the marker's delivery_cost_id.
 */
package com.session.maps.ui.items

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.appendPriceText
import com.session.core.extensions.noZero
import com.session.core.extensions.wrap
import com.session.core.runUrl
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.chars
import com.garraria.updater.double
import com.garraria.updater.dynamic
import com.garraria.updater.int
import com.garraria.updater.string

@SuppressLint("ResourceType")
class UIPanelMapGiftInfo(context: Context): IUIPanelInfo(context = context) {
    companion object{
        private val sizeQrConst = RealSizes.intSize30
    }

    internal fun openGift(){
        runUrl("/kick/${storeData.int("gifts", 0, "id")}/get?delivery_cost_id=${markerData.int("delivery_cost_id")}")
    }

    private var isPriceColor = false
    private var slPrice: StaticLayoutWrapper? = null
    private val getterImage: BitmapPaintGetter = BitmapPaintGetter(this)
    override fun setupData() {
        (storeData.dynamic("gifts", 0) ?: return).apply {
            val name = string("name")
            val image = string("image")
            if(image != null) getterImage.setUrl(image)
            // Exactly one of the two calls runs; the placeholder uses the name, or an empty
            // string.
            if(image == null) getterImage.setPlaceholder(name ?: "")

            val priceText = chars()
            val price = double("price") ?: 0.0
            val discount = double("discount") ?: 0.0
            // Example: price 0 with discount 15 sets isPriceColor false and shows the discount
            // with a percent sign; price 100 with discount 0 sets it true and uses store_currency.
            isPriceColor = !(price == 0.0 || discount > 0.0)
            priceText.appendPriceText(price.noZero() ?: discount, if(price == 0.0 && discount > 0.0) "%" else storeData.string("store_currency")
, 23, Color.WHITE)
            slPrice = Paints.GetSL(priceText, "OpenSans-Regular.ttf", 23, Color.WHITE).wrap()
        }
    }
}
