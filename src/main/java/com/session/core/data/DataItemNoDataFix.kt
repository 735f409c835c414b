/*
 * A placeholder header row for an empty list that is rendered by UIItemNoDataFix. Its id is a
 * constant, so the list treats any two instances as the same row. Differences in text, colour
 * flag, margin, image or button label show up only through the modify id.
 */
package com.session.core.data

import android.content.Context
import com.session.core.extensions.getStr
import com.session.core.ui.UIItemNoDataFix
import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer.RegisteredView

@RegisteredView(view = UIItemNoDataFix::class)
class DataItemNoDataFix @JvmOverloads constructor(val text: CharSequence = getStr("no_data"),
                        val isBlack: Boolean = true,
                        val margin: Int = 0,
                        val textButton: String? = null,
                        val callback: ((context: Context) -> Unit)? = null) : IListRequest.IdentifiedItem, IListRequest.HeaderAware {
    /**
     * The image name is fixed and cannot be passed in, but it still feeds the modify id.
     */
    val imageId: String = "baba_lucky_png"
    override fun getId(): Int
        = ArgumentHasher.Get("com.session.core.data.DataItemNoDataFix")
    /**
     * The callback is left out here, so two instances that differ only in callback compare as
     * unchanged.
     */
    override fun getModifyId(): Int
        = ArgumentHasher.Get(text.toString(), isBlack, margin, imageId, textButton)
    override fun isHeader(): Boolean
        = true
}
