/*
 * Draws a centered, pill-shaped "chat_new_messages" label inside a list row. setData ignores its
 * argument, so every instance looks the same whatever item it is bound to.
 */
package com.session.core.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.getStr
import com.session.core.extensions.elevationSafe
import com.session.core.utils.PaintsSessia
import com.garraria.DrawableUtils
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

class UIItemCommentNewMessages(context: Context) : BaseViewItem<DataItemCommentNewMessages>(context) {

    companion object {
        val textHeight = RealSizes.d26
    }

    @SuppressLint("SetTextI18n")
    private val textView = TextView(context).also {
        PaintsSessia.SetBlack(it, 15)
        it.text = getStr("chat_new_messages")
        // A corner radius of half of textHeight makes the short ends of the label fully round.
        it.background = DrawableUtils.Round(0xFFF3F3FE.toInt(), textHeight / 2f)
        it.gravity = Gravity.CENTER
        it.setPadding(RealSizes.d32, 0, RealSizes.d32, 0)
        it.elevationSafe(RealSizes.f2)
    }.also { addView(it, LPR.create(LPR.WRAP.toInt(), textHeight).center().get()) }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height handed to the parent measure is built from textHeight plus RealSizes.d10. The
        // heightMeasureSpec offered by the parent is ignored.
        super.onMeasure(widthMeasureSpec, getMeasureSpec(textHeight + RealSizes.d10))
    }

    override fun setData(data: DataItemCommentNewMessages) {

    }

}
