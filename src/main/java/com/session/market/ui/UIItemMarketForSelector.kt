/*
 * A selector row for a market that shows its name in black text, up to three lines, next to a
 * fixed-size logo. When no logo URL is given, a placeholder built from the name is shown instead.
 */
package com.session.market.ui

import android.content.Context
import android.widget.RelativeLayout
import com.session.core.utils.BitmapHelper
import com.session.core.utils.PaintsSessia
import com.garraria.RealSizes
import com.garraria.image.ImageLoader
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

class UIItemMarketForSelector(context: Context) :
    BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {

    init {
        PaintsSessia.SetBlack(textViewDemo, 16)
        textViewDemo.maxLines = 3

        imageViewDemo.layoutParams = imageViewDemo.layoutParams.apply {
            this as RelativeLayout.LayoutParams
            width = RealSizes.d80
            height = RealSizes.d60
            bottomMargin = RealSizes.d3
            topMargin = RealSizes.d3
        }
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        val text = data.getString("", "name")
        textViewDemo.text = text

        // A missing logo_image falls back to a placeholder generated from the name, which is empty
        // when the name key is absent.
        val logoImage = data.getString(null, "logo_image") ?: BitmapHelper.getPlaceholder(text)
        ImageLoader.Load(imageViewDemo, logoImage)
    }
}
