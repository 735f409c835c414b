/*
 * Binds a store row. The text is the store name, followed by an optional sub_title line at size 14
 * in grey. The image is logo_image when present, otherwise a placeholder built from the name.
 */
package com.session.add_receipt

import android.content.Context
import com.session.core.utils.BitmapHelper
import com.garraria.CharsStyler
import com.garraria.image.ImageLoader
import com.garraria.updater.DataResultDynamic

class UIItemStoreSelectorFull(context: Context) : BaseUIItemStoreSelector(context) {
    override fun setTextAndImage(data: DataResultDynamic.DataItemDynamic) {
        // The name defaults to an empty string, and run hands it back for the placeholder below.
        val title = data.getString("", "name").run {
            getTextViewDemo().text = CharsStyler.create(this).apply {
                data.getString(null, "sub_title")?.also {
                    appendLine(16)
                    append(it, 14, 0xFF999999.toInt())
                }
            }.get()

            return@run this
        }

        // The elvis branch runs only when logo_image is missing.
        data.getString(null, "logo_image")?.also {
            ImageLoader.Load(getImageViewDemo(), it)
        } ?: ImageLoader.Load(getImageViewDemo(), BitmapHelper.getPlaceholder(title))
    }
}
