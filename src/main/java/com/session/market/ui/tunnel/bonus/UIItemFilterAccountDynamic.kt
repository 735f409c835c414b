/*
 * Shows one account as a small list row with three text lines and a photo. The lines are the
 * parent name, then the name with its member id in brackets, then the region. The parent name
 * decides two things: the arrow icon on the name line and the left indent of the region line. The
 * list adapter calls the position-based setData, which just forwards to setData with the account
 * data and ignores the position.
 */
package com.session.market.ui.tunnel.bonus

import android.content.Context
import com.session.core.ui.UIItemSmall
import com.session.core.utils.BitmapHelper
import com.session.market.MarketDrawableIds
import com.garraria.RealSizes
import com.garraria.image.ResourceBitmaps
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer
import com.garraria.updater.string

class UIItemFilterAccountDynamic(context: Context):
    UIItemSmall(context),
    ListVisualizer.DataBinder<DataResultDynamic.DataItemDynamic> {

    // ------------------------------------------------------------------------
    // Last data
    internal lateinit var data: DataResultDynamic

    init {
        // Leaves room at the left of the texts, where the photo view sits.
        setTextsLeftPadding(RealSizes.intSize34)
    }

    fun setData(data: DataResultDynamic) {
        this.data = data

        val lines = ArrayList<DataItemSmall>()
        // Read once, because it fills the first line and also decides the arrow icon and the
        // region indent.
        val parentName = data.string("parent_name")
        lines.add(DataItemSmall().apply {
            this.text = parentName ?: ""
            this.fontsize = 12
        })
        lines.add(DataItemSmall().apply {
            val fio = data.getString("", "fio")
            // For example, fio "A" with member_id "42" gives "A (42)"; without a member_id only
            // "A" is shown.
            val memberId = data.getString(null, "member_id")?.let { memberId ->
                " ($memberId)"
            }
            this.text = "$fio${memberId ?: ""}"
            this.fontsize = 16
            this.fontcolor = 0xFF38166D.toInt()
            if (parentName != null) {
                this.icons = arrayOf(ResourceBitmaps.get(MarketDrawableIds.arrowfirstline))
            }
        })
        lines.add(RegionItem(data, parentName))
        setData(true, null, lines, null, null, false)
        // The photo is loaded from the "photo" value, and the "fio" value is also passed to the
        // loader.
        BitmapHelper.Load(imageView, data.getString(null, "fio"), null, data.getString(null, "photo"))
    }

    /**
     * Position is not used; every row renders the same way from its own item.
     */
    override fun setData(position: Int, data: DataResultDynamic.DataItemDynamic) {
        setData(data)
    }

    private class RegionItem(
        private val data: DataResultDynamic,
        private val parentName: String?
    ): DataItemSmall() {

        /**
         * Falls back from the region's "ru_name" to a plain "region" value, then to an empty
         * string.
         */
        init {
            this.text = data.string("region", "ru_name")
                ?: data.string("region") ?: ""
            this.fontsize = 12
            this.paddingTop = RealSizes.intSize5
            this.fontcolor = 0xFFAAAAAA.toInt()
            // Indented only when a parent line exists, the same case in which the name line shows
            // the arrow icon.
            if (parentName != null) {
                this.paddingLeft = RealSizes.intSize21
            }
        }

    }

}
