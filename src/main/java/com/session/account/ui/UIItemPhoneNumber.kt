/*
 * Displays one phone number with a call icon at the right edge; tapping opens a tel: URI built
 * from the bound item through CoreStarter.openSome. Unlike the email row, setData also resets the
 * background, the icon bitmap and both layout params on every bind, repeating the layout set in
 * init, before it writes the number.
 */
package com.session.account.ui

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.session.core.R
import com.session.core.extensions.click
import com.session.core.utils.CoreStarter
import com.session.core.utils.PaintsSessia
import com.garraria.RealSizes
import com.garraria.image.ResourceBitmaps
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

@SuppressLint("ResourceType")
class UIItemPhoneNumber(context: Context) : BaseViewItem<DataItemPhoneNumber>(context) {
    private val textView: TextView
    private val imageView: ImageView
    override fun setData(obj: DataItemPhoneNumber) {
        setBackgroundColor(0)
        imageView.setImageBitmap(ResourceBitmaps.get(R.drawable.ic_call_black_24dp))
        textView.layoutParams = LPR.createWrap().left().leftOf(imageView).margins(RealSizes.d16, RealSizes.d16, RealSizes.d16, RealSizes.d16).get()
        imageView.layoutParams = LPR.create(RealSizes.d25, RealSizes.d25).right().centerV().marginRight(RealSizes.d16).get()
        textView.text = obj.number
    }

    init {
        textView = TextView(context).apply { id = 1; PaintsSessia.SetBlack(this, 16) }
        // No bitmap is set here, so the icon first appears on the first setData.
        imageView = ImageView(context).apply { id = 2 }
        addView(textView, LPR.createWrap().left().leftOf(imageView).margins(RealSizes.d16, RealSizes.d16, RealSizes.d16, RealSizes.d16).get())
        addView(imageView, LPR.create(RealSizes.d25, RealSizes.d25).right().centerV().marginRight(RealSizes.d16).get())
        click {
           // The number comes from getData() when the click happens, not from the text view, so it
           // matches the currently bound item.
           CoreStarter.openSome(context, "tel:${getData().number}")
        }
    }
}
