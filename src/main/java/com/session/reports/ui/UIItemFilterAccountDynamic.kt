/*
 * Renders one account row for a filter list: a small parent-name line, a larger name line with an
 * optional id and an arrow icon, an optional region line and a status entry, then loads the
 * avatar. setData builds these rows in that order and hands the list to UIItemSmall.setData, and
 * the list adapter reaches it through the position-based override.
 */
package com.session.reports.ui

import android.content.Context
import com.session.core.ui.UIItemSmall
import com.session.core.utils.BitmapHelper
import com.session.core.utils.StatusHelper
import com.session.reports.ReportsDrawables
import com.garraria.RealSizes
import com.garraria.image.ResourceBitmaps
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer

class UIItemFilterAccountDynamic(context: Context) : UIItemSmall(context), ListVisualizer.ListItemView<DataResultDynamic.DataItemDynamic> {

    /**
     * Set only by setData; reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var data: DataResultDynamic

    init {
        setTextsLeftPadding(RealSizes.d34)
    }

    fun setData(data: DataResultDynamic) {
        this.data = data

        setData(true, null, ArrayList<UIItemSmall.DataItemSmall>().also { list ->
            list.add(UIItemSmall.DataItemSmall().apply {
                text = data.getString("", "parent_name")
                fontsize = 12
            })

            list.add(UIItemSmall.DataItemSmall().apply {
                text = buildString {
                    append(data.getString("", "fio"))
                    // The id is appended in parentheses only when present, so fio "Ann" with
                    // member_id "12" gives "Ann (12)", and with no id just "Ann".
                    append(data.getString(null, "member_id").let { if (it == null) "" else " ($it)" })
                }
                fontsize = 16
                fontcolor = 0xff38166d.toInt()
                icons = arrayOf(ResourceBitmaps.get(ReportsDrawables.arrowfirstline))
            })

            // Skipped for a null or empty region, so the list holds three or four entries.
            data.getString(null, "region")?.let {
                if (it.isNotEmpty()) {
                    UIItemSmall.DataItemSmall().apply {
                        text = it
                        fontsize = 12
                        paddingTop = RealSizes.d5
                        fontcolor = 0xffaaaaaa.toInt()
                        paddingLeft = RealSizes.d21
                        list.add(this)
                    }
                }
            }

            StatusHelper.Status(data.getString(null, "status_icon"), data.getString(null, "status"), data.getString(null, "value")).apply {
                list.add(this)
            }
        }, null, null, false)

        BitmapHelper.Load(imageView, data.getString(null, "fio"), null, data.getString(null, "photo"))
    }

    /**
     * The position is ignored and the item is handled as a whole DataResultDynamic.
     */
    override fun setData(position: Int, data: DataResultDynamic.DataItemDynamic) {
        setData(data)
    }
}
