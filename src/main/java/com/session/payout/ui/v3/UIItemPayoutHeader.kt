/*
 * A blank list row that serves as its own data item, with a fixed id and a modify id of 0. It only
 * reserves vertical space as tall as UIScreenPayoutV3.heightHeader.
 */
package com.session.payout.ui.v3

import android.content.Context
import com.session.core.extensions.getMeasureSpec
import com.session.core.interfaces.IUIItemScrollableHeaderSpace
import com.garraria.ArgumentHasher
import com.garraria.updater.BaseViewItem
import com.garraria.updater.IListRequest

class UIItemPayoutHeader(context: Context) : BaseViewItem<UIItemPayoutHeader>(context), IListRequest.IdentifiedItem,
    IUIItemScrollableHeaderSpace {

    override fun getId() = ArgumentHasher.Get("DataItemPayoutHeader")

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width follows the parent, while the height is forced to the header height whatever
        // the parent allows.
        super.onMeasure(widthMeasureSpec, getMeasureSpec(UIScreenPayoutV3.heightHeader))
    }

    override fun getModifyId(): Int = 0

    /**
     * Nothing to bind, because the row draws no content.
     */
    override fun setData(data: UIItemPayoutHeader) {

    }
}
