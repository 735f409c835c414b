/*
 * Draws a fixed "add community" tile styled like the community tiles: a gray image area with a
 * plus icon over it and a title below. It holds no data, so setData does nothing, and a click
 * opens the community creation route through Urls.runAnyUrl.
 */
package com.session.posts.ui.community

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.os.Build
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView

import com.session.core.AppConstKt
import com.session.core.R
import com.session.core.Urls
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.ui.ImageLayout4x3
import com.garraria.DrawableUtils
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic

@SuppressLint("ResourceType")
class UIItemCommunityAdd(context: Context) : BaseViewItem<DataItemDynamic>(context) {

    private val itemImage = ImageLayout4x3(context).apply {
        setBackgroundColor(0xffe8e9eb.toInt())
    }

    private val itemTitle = TextView(context).apply {
        gravity = Gravity.CENTER
        Paints.SetText(this, "OpenSans-SemiBold.ttf", 14, 0xff000000.toInt())
        text = getStr("add_community")
    }

    init {
        setClipToOutlineSafe(true)
        setBackgroundSafe(DrawableUtils.Round(0xffffffff.toInt(), AppConstKt.roundGridConst))
        // The plus icon is added after the image area so it draws on top, centered horizontally
        // and d40 from the top.
        addView(itemImage, LPR.create(RealSizes.d140).get())

        val plusIcon = ImageView(context).apply {
            setImageResource(R.drawable.img_plus_placeholder)
        }
        addView(plusIcon, LPR.create(RealSizes.d50, RealSizes.d50).centerH().marginTop(RealSizes.d40).get())
        // The title is placed by API level exactly as in UIItemCommunity.
        addView(itemTitle,
            if (Build.VERSION.SDK_INT > 19)
                LPR.create((itemTitle.textSize * 4).toInt()).below(itemImage).get()
            else
                LPR.create().below(itemImage).bottom().centerH()
                    .margins(RealSizes.d8, RealSizes.d16, RealSizes.d8, RealSizes.d16).get()
        )

        click { Urls.runAnyUrl(context, "/community/add") }
    }

    override fun setData(data: DataItemDynamic) {
    }

    /**
     * Rounded grid corners are drawn after the children so they sit over the image edges.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        AppConstKt.drawGridRound(canvas, this)
    }

}
