/*
 * Builds a list row that shows a company logo in a circle with the company name beside it. A
 * static registration binds the row's subtype key to this constructor so the list visualizer can
 * create rows of that type. setData fills an existing row from a dynamic data item, so the same
 * row can be given new data.
 */
package com.session.registration.ui

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView

import com.session.core.ui.UICircleImage
import com.session.core.utils.PaintsSessia
import com.session.core.utils.ResourceHelper
import com.garraria.RealSizes
import com.garraria.image.ImageLoader
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.ListVisualizer

@SuppressLint("ResourceType")
class UIItemChooseCompany(context: Context) : BaseViewItem<DataItemDynamic>(context) {
    companion object {
        /**
         * The flag makes repeated calls register the subtype only once.
         */
        fun registerChooseCompanyItem() {
            if (!isItemTileCompanyRegistered) {
                ListVisualizer.Register(SubtypeItemTileCompany, ::UIItemChooseCompany)
                isItemTileCompanyRegistered = true
            }
        }

        private var isItemTileCompanyRegistered = false
        const val SubtypeItemTileCompany = "UIItemTileCompanySubtypeItemTileCompany"
        const val ReasonCompanyChanged = "Company changed"
    }

    /**
     * Fixed ids let the title be positioned with rightOf against the image id.
     */
    private val itemImage: UICircleImage = UICircleImage(context).apply { id = 1 }
    private val itemTitle: TextView = TextView(context).apply {
        id = 2
        PaintsSessia.SetBlack(this, 16)
    }

    override fun setData(data: DataItemDynamic) {
        val logoUrl = data.getString(null, "company_logo")
        // A missing or blank logo URL loads the bundled placeholder image instead.
        if(!logoUrl.isNullOrBlank()) ImageLoader.Load(itemImage, logoUrl)
        else ImageLoader.Load(
            itemImage,
            ResourceHelper.getUrl("ic_showcase_noimg_400300_4")
        )
        // A missing name shows an empty title.
        itemTitle.text = data.getString("", "company_name")
    }

    init {
        setPressScaling()
        setBackgroundColor(-1)

        val imageSize = RealSizes.d40
        addView(itemImage, LPR
            .create(imageSize, imageSize)
            .centerV()
            .margins(RealSizes.d16, RealSizes.d10, 0, RealSizes.d10)
            .get()
        )
        addView(itemTitle, LPR
            .createMW()
            .rightOf(itemImage.id)
            .centerV()
            .margins(RealSizes.d10, RealSizes.d10, RealSizes.d10, RealSizes.d10)
            .get()
        )
    }
}
