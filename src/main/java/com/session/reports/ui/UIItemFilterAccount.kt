/*
 * Shows one account from a filter-accounts list as a small row of text lines with a circular photo
 * and a call icon. setData stores the item and rebuilds every line on each call: parent_name, then
 * fio with member_id, then region when present, then a status line from StatusHelper. A click on
 * the row opens the linked user's page when one exists, otherwise the account's profile page.
 */
package com.session.reports.ui

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.session.core.R
import com.session.core.data.DataResultFilterAccounts
import com.session.core.extensions.click
import com.session.core.runUrl
import com.session.core.ui.UICircleImage
import com.session.core.ui.UIItemSmall
import com.session.core.utils.BitmapHelper
import com.session.core.utils.StatusHelper
import com.session.reports.ReportsDrawables
import com.garraria.RealSizes
import com.garraria.image.ResourceBitmaps
import com.garraria.shorts.LPR
import com.garraria.updater.ListVisualizer

class UIItemFilterAccount(context: Context): UIItemSmall(context), ListVisualizer.ListItemView<DataResultFilterAccounts.DataResultFilterAccount> {
    /**
     * Set only in setData, so a click before the first setData call would fail because the
     * property is still uninitialised.
     */
    internal lateinit var data: DataResultFilterAccounts.DataResultFilterAccount
    init {
        // Shifts the text lines right by d34, leaving room at the left.
        setTextsLeftPadding(RealSizes.d34)
    }
    /**
     * A d50 square at the right edge, padded by d12, that starts invisible.
     */
    private var imagePhone = ImageView(context).apply {
        val dim = RealSizes.d50
        addView(this,LPR.create(dim,dim).right().centerV().get())
        val pad = RealSizes.d12
        setPadding(pad,pad,pad,pad)
        setImageResource(R.drawable.ic_call_black_24dp)
        visibility = View.INVISIBLE
    }
    init{
        click{
            // A user with id 42 gives "/user/42"; with no user or no user id the path is
            // "/profile/account/" followed by the account id.
            runUrl(data.user?.id?.let{"/user/$it"}?:"/profile/account/${data.id}")
        }
    }

    override fun setData(position: Int, data: DataResultFilterAccounts.DataResultFilterAccount) {
        this.data = data
        val list = ArrayList<UIItemSmall.DataItemSmall>()
        list.add(UIItemSmall.DataItemSmall().apply {
            text = data.parent_name
            fontsize = 12
        })
        list.add(UIItemSmall.DataItemSmall().apply {
            // member_id is added in parentheses only when it is non-null, e.g. "Name (17)".
            text = data.fio + (data.member_id?.let {" ($it)"}?:"")
            fontsize = 16
            fontcolor = 0xFF38166D.toInt()
            icons = arrayOf<Bitmap>(ResourceBitmaps.get(ReportsDrawables.arrowfirstline))
        })
        // The region line is added only when region is non-empty, and it is indented by d21.
        if(!data.region.isNullOrEmpty()) {
            list.add(UIItemSmall.DataItemSmall().apply {
                text = data.region
                fontsize = 12
                paddingTop = RealSizes.d5
                fontcolor = 0xFFAAAAAA.toInt()
                paddingLeft = RealSizes.d21
            })
        }
        list.add(StatusHelper.StatusNew(data.status_icon, data.status, data.rating, data.value))
        // The order in which lines are added to the list sets the order of the rows.
        setData(true, null, list, null, null, false)
        val imageView: UICircleImage = getImageView()
        BitmapHelper.Load(imageView, data.fio, null, data.photo)
    }
}
