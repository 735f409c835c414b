/*
 * Shows a report folder as a grid card: a rounded white background, a 4:3 image on top and a
 * centred title of up to three lines below it. The grid overlay from AppConstKt is drawn after the
 * children. setData computes clickability with the same four conditions as the other report items,
 * then loads the icon URL or a name-based placeholder.
 */
package com.session.reports.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.widget.TextView
import com.session.core.AppConstKt
import com.session.core.drawable.BitmapPaintGetterView
import com.session.core.extensions.click
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.setClipToOutlineSafe
import com.garraria.DrawableUtils
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.image.createImageUrl
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

@SuppressLint("ResourceType")
class UIItemReportFolder2(context: Context) : BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {

    private val itemImage = BitmapPaintGetterView(context).apply {
        fixedProportion = 4f / 3f
    }
    private val itemTitle = TextView(context).apply {
        gravity = Gravity.CENTER
        maxLines = 3
        Paints.SetText(this, "OpenSans-SemiBold.ttf", 14, Color.BLACK)
    }
    private var isClickableReport = false

    init {
        setClipToOutlineSafe(true)
        setBackgroundSafe(DrawableUtils.Round(Color.WHITE, AppConstKt.roundGridConst))
        addView(
            itemImage, LPR.createWrap().get()
        )
        // Above API 19 the title gets a fixed height of four text sizes below the image, for
        // example 168 for a 42-pixel text size; older versions instead pin the title bottom-centre
        // with margins.
        addView(
            itemTitle,
            if (Build.VERSION.SDK_INT > 19) LPR.create((itemTitle.textSize * 4).toInt()).below(itemImage)
                .get()
            else LPR.create().below(itemImage).bottom().centerH().margins(
                RealSizes.d8,
                RealSizes.d16,
                RealSizes.d8,
                RealSizes.d16
            ).get()
        )
        click {
            if (isClickableReport)
                ReportClickHandler.reportClick(context, data)
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Children are drawn first and the overlay after them, so the overlay is painted on top of
        // the image and title.
        super.dispatchDraw(canvas)
        AppConstKt.drawGridRound(canvas, this)
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        isClickableReport = (data.getInteger(null, "filterId") !=
                null || data.getBoolean(false, "hasChilds") || data.getLength(0, "childs").toInt() > 0 || data.getString(null, "link") != null)
        val name = data.getString("", "name")
        val icon = data.getString(null, "icon")
        if (icon != null) {
            // The icon string is turned into an image URL with createImageUrl before it is handed
            // to the getter.
            itemImage.getter.setUrl(icon.createImageUrl())
        } else {
            itemImage.getter.setPlaceholder(name)
        }
        itemTitle.text = name
    }
}
