/*
 * Displays one email address with a grey email icon at the right edge. Tapping the row passes the
 * shown text to CoreStarter.Share. Text and icon are built once in init, and setData only swaps
 * the text, so the share uses the most recently bound address.
 */
package com.session.account.ui

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.session.account.ResourceIds
import com.session.core.extensions.click
import com.session.core.utils.CoreStarter
import com.session.core.utils.PaintsSessia
import com.garraria.RealSizes
import com.garraria.image.ResourceBitmaps
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

@SuppressLint("ResourceType")
class UIItemEmail(context: Context) : BaseViewItem<DataItemEmail>(context) {
    private val textView: TextView
    private val imageView: ImageView
    override fun setData(obj: DataItemEmail) {
        textView.text = obj.email
    }

    init {
        // Ids 1 and 2 give the icon an id that the text's leftOf rule can point at, so the text
        // ends before the icon.
        textView = TextView(context).apply { id = 1; PaintsSessia.SetBlack(this, 16) }
        imageView = ImageView(context).apply { id = 2; setImageBitmap(ResourceBitmaps.get(ResourceIds.ic_email_gray)) }
        addView(textView, LPR.createWrap().left().leftOf(imageView).margins(RealSizes.d16, RealSizes.d16, RealSizes.d16, RealSizes.d16).get())
        addView(imageView, LPR.create(RealSizes.d25, RealSizes.d25).right().centerV().marginRight(RealSizes.d16).get())
        click {
            CoreStarter.Share(context, null, textView.text.toString())
        }
    }
}
