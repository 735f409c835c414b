/*
 * Renders one support message as a list row, with a screenshot thumbnail on the left and the
 * message's text form beside it. setData stores the screenshot URL, which a tap on the row passes
 * to CoreStarter.Photo; rows whose message has no screenshot ignore taps.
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

class SupportMessageItemView(context: Context) : BaseViewItem<DataParseSupportMessage>(context)
{
    var url: String? = null

    var imageLayout = FitImageLayout(context)
    var textView: TextView = TextView(context).apply {
        PaintsSessia.SetBlack(this, 14)
        minimumHeight = RealSizes.d240
    }

    init {
        addView(imageLayout, LPR.create(RealSizes.d130, RealSizes.d220).margins(RealSizes.d16, RealSizes.d10).get())
        // The d150 left margin clears the d130-wide image plus its d16 margin, leaving a small
        // gap.
        addView(textView, LPR.createMW().margins(RealSizes.d150, RealSizes.d10, RealSizes.d10).get())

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
        // A plain http: scheme is rewritten to https:, and a missing screenshot file sets url to
        // null, so a reused row never keeps the previous message's tap target.
        url = data.parseObject.getParseFile("screenshot")?.url?.replace("http:", "https:")
        ImageLoader.Load(imageLayout, url)
        textView.text = data.toString()
    }
}
