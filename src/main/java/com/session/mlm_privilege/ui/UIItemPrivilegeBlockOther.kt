/*
 * Shows a bulleted list of descriptions in the base item's text view, on a white rounded card with
 * elevation. The text styling is set once at construction, and setData only rebuilds the text.
 */
package com.session.mlm_privilege.ui

import android.content.Context
import com.session.core.extensions.elevationSafe
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.utils.PaintsSessia
import com.garraria.DrawableUtils
import com.garraria.RealSizes
import com.garraria.chars
import com.garraria.updater.BaseViewItem

class UIItemPrivilegeBlockOther(context: Context) : BaseViewItem<DataItemPrivilegeBlockOther>(context) {
    init {
        background = DrawableUtils.Round(0xFFFFFFFF.toInt(),RealSizes.floatSize8)
        setClipToOutlineSafe(true)
        elevationSafe(RealSizes.floatSize3)
        PaintsSessia.SetBlack(textViewDemo, 14)
    }
    override fun setData(data: DataItemPrivilegeBlockOther) {
        val sb = chars()
        // Each entry gets a bullet prefix. A RealSizes.intSize5 gap separates entries but is not
        // added after the last one. An empty list leaves the text empty.
        data.descriptions.forEachIndexed { i, it ->
            sb.text("•  " + it)
            if(i != data.descriptions.size - 1){
                sb.space(RealSizes.intSize5)
            }
        }
        textViewDemo.text = sb
    }
}
