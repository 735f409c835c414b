/*
 * Binds a suggested store row. The text comes from "value", and the image is "logo" or a
 * placeholder generated from that same text.
 */
package com.session.add_receipt

import android.content.Context
import com.session.core.utils.BitmapHelper
import com.garraria.CharsStyler
import com.garraria.image.ImageLoader
import com.garraria.updater.DataResultDynamic

class UIItemStoreSelectorSuggested(context: Context) : BaseUIItemStoreSelector(context) {
    override fun setTextAndImage(data: DataResultDynamic.DataItemDynamic) {
        // The value defaults to an empty string, and run returns it so the placeholder can use it.
        val title = data.getString("", "value").run {
            getTextViewDemo().text = CharsStyler.create(this).get()
            return@run this
        }

        data.getString(null, "logo")?.also {
            ImageLoader.Load(getImageViewDemo(), it)
        } ?: ImageLoader.Load(getImageViewDemo(), BitmapHelper.getPlaceholder(title))
    }
}
