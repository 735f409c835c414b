/*
 * Shows one support message as a row: a screenshot thumbnail loaded from the message's
 * "screenshot" file URL, with the message's toString text beside it. setData stores the URL in
 * url, and the click handler set up in init reads that field when tapped, so a tap opens whatever
 * photo the latest setData gave it. Tapping before any setData, or on a message without a
 * screenshot, does nothing.
 */
package com.session.parse.ui

import android.content.Context
import android.widget.TextView
import com.session.core.extensions.click
import com.session.core.ui.FitImageLayout
import com.session.core.utils.CoreStarter
import com.session.core.utils.PaintsSessia
import com.session.parse.api.DataParseSupportMessage
import com.garraria.RealSizes
import com.garraria.image.ImageLoader
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

class ScreenShotItemView(context: Context) : BaseViewItem<DataParseSupportMessage>(context) {

    var url: String? = null
    var imageLayout = FitImageLayout(context)
    var textView = TextView(context).apply {
        PaintsSessia.SetBlack(this, 12)
        minimumHeight = RealSizes.d240
    }

    init {
        addView(imageLayout, LPR.create(RealSizes.d130, RealSizes.d220)
                .margins(RealSizes.d16, RealSizes.d10).get())

        addView(textView, LPR.createMW()
                .margins(RealSizes.d150, RealSizes.d10, RealSizes.d10).get())

        // The handler reads url at tap time rather than capturing it here, so it follows whichever
        // message was bound most recently.
        click {
            url?.let {
                CoreStarter.Photo(context, it)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun setData(data: DataParseSupportMessage) {
        val parseFile = data.parseObject.getParseFile("screenshot")
        url = parseFile?.url?.replace("http:", "https:")
        ImageLoader.Load(imageLayout, url)
        textView.text = data.toString()
    }
}
