/*
 * Shows one selected account as a centered circular image in a cell of fixed width. onMeasure
 * forces the width to Height and the image is Height minus d5 square. setData loads the image from
 * the contact when one is present, otherwise from fio and photo.
 */
package com.session.chat.ui

import android.content.Context
import android.view.View
import com.session.chat.data.DataItemSelectedChatAccount
import com.session.core.ui.UICircleImage
import com.session.core.ui.shell.IKeyboardCloserExcludeView
import com.session.core.utils.BitmapHelper
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

class UIItemSelectedAccount(context: Context):BaseViewItem<DataItemSelectedChatAccount>(context),
    IKeyboardCloserExcludeView {
    private val image=UICircleImage(context)

    init {
        addView(image,LPR.create(Height-RealSizes.d5,Height-RealSizes.d5).center().get())
    }

    override fun setData(data: DataItemSelectedChatAccount) {
        val contact = data.account?.contact
        if (contact != null) BitmapHelper.Load(image, contact)
        else BitmapHelper.Load(image, data.account?.fio, null, data.account?.photo)
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(Height, View.MeasureSpec.EXACTLY), heightMeasureSpec)
    }
    /**
     * Always returns true, so this view always reports itself as excluded.
     */
    override fun isExcluded(): Boolean {
        return true
    }
    companion object{
        /**
         * Read-only public access to the width this cell forces in onMeasure.
         */
        val height:Int get() { return Height}
        private val Height=RealSizes.d50
    }
}
