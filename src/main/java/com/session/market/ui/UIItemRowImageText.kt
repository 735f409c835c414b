/*
 * A row that shows an image on the left and a name to its right, both centred vertically. setData
 * prefers pluralName over name, loads the image URL when one is present, and otherwise draws a
 * showcase bitmap from the name.
 */
package com.session.market.ui

import android.content.Context
import com.session.core.utils.PaintsSessia
import com.session.market.MarketBitmapHelper
import com.garraria.RealSizes
import com.garraria.image.ImageLoader
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

class UIItemRowImageText(context: Context) :
    BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {

    init {
        PaintsSessia.SetBlack(textViewDemo, 16)

        imageViewDemo.layoutParams = LPR
            .create(
                RealSizes.d60,
                RealSizes.d40
            )
            .centerV()
            .marginLeft(RealSizes.d16)
            .marginTop(RealSizes.d5)
            .marginBottom(RealSizes.d5)
            .get()

        textViewDemo.layoutParams = LPR
            .createMW()
            .rightOf(imageViewDemo)
            .margins(
                RealSizes.d8,
                RealSizes.d10,
                RealSizes.d16,
                RealSizes.d10
            )
            .centerV()
            .get()
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        // When neither key is present the name is empty, and that empty name is also what the
        // fallback bitmap is drawn from.
        val name = data.getString(null, "pluralName") ?: data.getString("", "name")
        val photoUrl = data.getString(null, "image")
        if (photoUrl != null) {
            ImageLoader.Load(imageViewDemo, photoUrl)
        }
        // This check is the exact opposite of the one above, so exactly one of the two loaders
        // runs per bind.
        if (photoUrl == null) {
            MarketBitmapHelper.LoadShowcase(imageViewDemo, name)
        }
        textViewDemo.text = name
    }
}
