/*
 * Row view that shows a static map image for a delivery result, with an optional comment under it.
 * setData loads the image from the URL built by the registered IMapsHelper. The image's click
 * opens the store map screen for the same result. When no IMapsHelper is registered, the image
 * gets an empty URL and tapping does nothing.
 */
package com.session.market.ui.store.main.orders

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.session.core.extensions.gone
import com.session.core.extensions.setBackgroundResourceSafe
import com.session.core.extensions.visible
import com.session.core.interfaces.IMapsHelper
import com.session.market.MarketDrawableIds
import com.session.market.ui.tunnel.summary.UIScreenStoreSummary
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.image.ImageLoader
import com.garraria.modules.Helpers
import com.garraria.shorts.LPR
import com.garraria.ui.ImageLayout
import com.garraria.updater.BaseViewItem

@SuppressLint("ResourceType")
class UIItemDeliveryMap(context: Context) : BaseViewItem<DataItemDeliveryMap>(context) {
    /**
     * The id lets the comment be laid out below the image.
     */
    private val image = ImageLayout(context).apply { id= 1 }
    private val textComment = TextView(context).apply { Paints.SetText(this, "InputSerifCondensedRegularFont", 14, Color.BLACK) }

    /**
     * Reads data at tap time, so it uses the item currently bound.
     */
    private val onImageClickListener = View.OnClickListener {
        Helpers.get(IMapsHelper::class.java)?.toStoreMapScreen(context,data.data)
    }

    init{
        addView(image, LPR.create(RealSizes.d140).margins(RealSizes.d12, RealSizes.d2, RealSizes.d12).get())
        addView(textComment, LPR.createMW().below(image.id).margins(UIScreenStoreSummary.sideMargin, RealSizes.d8, UIScreenStoreSummary.sideMargin, RealSizes.d8).get())
        setBackgroundResourceSafe(MarketDrawableIds.receipt_bkg_center)
    }

    override fun setData(data: DataItemDeliveryMap) {
        // The same listener is passed on every bind; only the URL changes with the data.
        ImageLoader.Load(image, Helpers.get(IMapsHelper::class.java)?.getStaticMapUrl(data.data)?:"", null, onImageClickListener)
        val comment = data.data.getString("","comment")
        // A null or empty comment hides the text view; otherwise the view is shown and its text
        // replaced, so no earlier comment stays visible.
        if(comment.isNullOrEmpty()) textComment.gone() else {
            textComment.visible()
            textComment.text = comment
        }
    }
}
