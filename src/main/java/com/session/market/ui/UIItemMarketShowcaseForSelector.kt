/*
 * A selector row for a showcase item: the text shows the name, a line break, then a formatted
 * price, next to a fixed-size image. MarketHelper builds the price from cost, price, retail_price
 * and currency. The image is the photo path taken from the goods data, or, when there is none, a
 * showcase bitmap drawn from the name.
 */
package com.session.market.ui

import android.content.Context
import android.widget.RelativeLayout
import com.session.core.utils.PaintsSessia
import com.session.market.MarketBitmapHelper
import com.session.market.MarketHelper
import com.garraria.RealSizes
import com.garraria.chars
import com.garraria.image.ImageLoader
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

class UIItemMarketShowcaseForSelector(context: Context) :
    BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {

    init {
        PaintsSessia.SetBlack(textViewDemo, 16)
        // Allowing four lines instead of three leaves room for the price line under the name.
        textViewDemo.maxLines = 4

        imageViewDemo.layoutParams = imageViewDemo.layoutParams.apply {
            this as RelativeLayout.LayoutParams
            width = RealSizes.d80
            height = RealSizes.d60
            bottomMargin = RealSizes.d3
            topMargin = RealSizes.d3
        }
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        // Missing cost, price, retail_price or currency values are passed as null rather than
        // replaced with defaults, so MarketHelper receives the absence as is.
        val price = MarketHelper.getShowcasePriceText(
            data.getDouble(null, "cost"),
            data.getDouble(null, "price"),
            data.getDouble(null, "retail_price"),
            null,
            data.getString(null, "currency"),
            null,
            16, 14, 14,
            true
        )
        textViewDemo.text = chars()
            .text(data.getString("", "name"))
            .text("\n")
            .text(price)

        val photoUrl = MarketHelper.getPhotoObjFromGoodsF12(data)?.getString(null, "path")
        if (photoUrl != null) {
            ImageLoader.Load(imageViewDemo, photoUrl)
        } else {
            MarketBitmapHelper.LoadShowcase(imageViewDemo, data.getString("", "name"))
        }
    }
}
