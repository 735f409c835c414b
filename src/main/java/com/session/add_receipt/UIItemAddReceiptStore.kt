/*
 * A store row showing a round 44x44 logo on the left and up to four lines of text with the name
 * and an optional subtitle. setData tries several keys for each value, so it accepts both a plain
 * store object and an order that wraps its store under order.store.
 */
package com.session.add_receipt

import android.content.Context
import android.widget.RelativeLayout
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.utils.BitmapHelper
import com.session.core.utils.PaintsSessia
import com.garraria.CharsStyler
import com.garraria.DrawableUtils
import com.garraria.RealSizes
import com.garraria.image.ImageLoader
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

class UIItemAddReceiptStore(context: Context) : BaseViewItem<DataResultDynamic>(context) {

    init {
        PaintsSessia.SetBlack(textViewDemo, 15)
        textViewDemo.maxLines = 4
        imageViewDemo.apply {
            // The cast expects RelativeLayout.LayoutParams from the base item and would throw a
            // ClassCastException for any other type.
            var params = layoutParams as RelativeLayout.LayoutParams
            params.apply {
                height = RealSizes.d44
                width = RealSizes.d44
                bottomMargin = RealSizes.d5
                topMargin = RealSizes.d5
                leftMargin = RealSizes.d24
            }
            layoutParams = params
            background = DrawableUtils.Round(-592138, RealSizes.f22)
            setClipToOutlineSafe(true)
        }
    }

    override fun setData(data: DataResultDynamic) {
        // The name comes from order.store.name, then name, then value, and falls back to an empty
        // string.
        val name = (data.getString(null, "order", "store", "name")
                ?: data.getString(null, "name")
                ?: data.getString(null, "value") ?: "")
        var builder = CharsStyler.create(name)

        // Here the top-level sub_title is checked before order.store.sub_title, which is the
        // opposite of the name lookup. When one is found, it is added on a new line at size 13.
        var subtit32 = data.getString(null, "sub_title") ?: data.getString(null, "order", "store", "sub_title")
        subtit32?.apply {
            builder.appendLine(15)
            builder.append(this, 13, -6710887)
        }
        textViewDemo.text = builder.get()
        // The logo comes from store_logo, then logo_image, then logo, and a placeholder built from
        // the name is used only when all three are missing.
        ImageLoader.Load(imageViewDemo, data.getString(null, "store_logo")
                ?: data.getString(null, "logo_image")
                ?: data.getString(null, "logo") ?: BitmapHelper.getPlaceholder(name))
    }
}
