/*
 * Shows a post's text as a white, linkified text row in a list. The text style, line spacing,
 * padding and colours are set once at creation. changeData and setData both replace the text.
 * actualizeData leaves the view unchanged.
 */
package com.session.posts.ui

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import com.session.core.extensions.addLinks
import com.session.core.utils.PaintsSessia
import com.session.posts.data.DataItemPostText
import com.garraria.RealSizes
import com.garraria.updater.ListVisualizer.DataBinder
import com.garraria.updater.ListVisualizer.ItemView

class UIItemPostText(context: Context) : AppCompatTextView(context), DataBinder<DataItemPostText>, ItemView<DataItemPostText> {
    init {
        PaintsSessia.SetBlack(this, 17)
        setLineSpacing(0f, 1.15f)
        setPadding(RealSizes.d16, RealSizes.d10, RealSizes.d8, 0)
        setLinkTextColor(-7182620)
        setBackgroundColor(-1)
    }

    override fun changeData(data: DataItemPostText) {
        // setData ignores its index, so 0 is passed only to satisfy the signature.
        setData(0,data)
    }

    override fun setData(index: Int, data: DataItemPostText) {
        setText(data.postText)
        // Links are found in the text just set, so this must run after setText on every bind.
        addLinks()
    }

    override fun actualizeData(data: DataItemPostText) {

    }

}
