/*
 * A grid cell that shows a market item's image, title and description, plus a checkbox and a
 * translucent overlay that reflect whether the item is subscribed. setData fills every part and
 * sets the subscription state instantly, while changeData updates only the subscription state and
 * animates it. Tapping the cell performs the open-store-settings action with the current data.
 * onLayout stretches the overlay over the whole cell, and dispatchDraw paints the rounded grid
 * border over the children.
 */
package com.session.market.ui.stores

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.os.Build
import android.view.View
import android.widget.TextView

import com.session.core.AppConst
import com.session.core.AppConstKt
import com.session.core.extensions.click
import com.session.core.extensions.invisible
import com.session.core.extensions.performAction
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.extensions.visible
import com.session.core.ui.ImageLayout4x3
import com.session.core.ui.UICheckBox
import com.session.market.MarketBitmapHelper
import com.session.market.MarketHelper
import com.garraria.AnimationUtils
import com.garraria.DrawableUtils
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.image.ImageLoader
import com.garraria.image.createImageUrl
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic

@SuppressLint("ResourceType")
class UIItemMarketSelector(context: Context) : BaseViewItem<DataItemDynamic>(context) {

    /**
     * The gray background shows wherever the image layout has no picture drawn.
     */
    private val itemImage = ImageLayout4x3(context).apply {
        setBackgroundColor(Color.LTGRAY)
    }
    private val itemTitle = TextView(context).apply {
        Paints.SetText(this, "OpenSans-SemiBold.ttf", 14, Color.BLACK)
        maxLines = 4
    }

    private val itemDescription = TextView(context).apply {
        Paints.SetText(this, "OpenSans-SemiBold.ttf", 12, 0xff999999.toInt())
        maxLines = 4
    }
    /**
     * The overlay sits over the cell at 70% opacity and stays visible while the item is not
     * subscribed.
     */
    private val grayScreen: View = View(context).apply {
        setBackgroundColor(0xfff5faff.toInt())
        alpha = 0.7f
    }
    /**
     * The checkbox is pinned to the top-right corner, with separate colours for its unchecked and
     * checked states.
     */
    private val itemCheck = UICheckBox(context).apply {
        setStrokeWidth(RealSizes.f1)
        setUncheckedStrokeC(Color.WHITE)
        setUncheckedFillC(Color.argb(128, 255, 255, 255))
        setUncheckedLineC(Color.WHITE)
        setCheckedStrokeC(AppConst.ColorButton)
        setCheckedFillC(AppConst.ColorButton)
        layoutParams = LPR.create(RealSizes.d34, RealSizes.d34).right()
                .margins(0, RealSizes.d11, RealSizes.d11, 0).get()
    }

    init {
        setClipToOutlineSafe(true)
        setBackgroundSafe(DrawableUtils.Round(Color.WHITE, AppConstKt.roundGridConst))

        // The image gets a fixed height of d140 at the top of the cell.
        addView(itemImage, LPR.create(RealSizes.d140).get())
        addView(itemTitle, LPR.createWrap().below(itemImage).margins(RealSizes.d10, RealSizes.d8, RealSizes.d10, 0).get())
        // Below API level 19 the description gets a fixed height of four times its text size, so a
        // 36px text size gives 144px; on newer levels it wraps its content.
        addView(itemDescription, if (Build.VERSION.SDK_INT < 19)
            LPR.create((itemDescription.textSize * 4).toInt()).below(itemTitle).margins(RealSizes.d10, 0, RealSizes.d10, RealSizes.d10).get()
        else LPR.createWrap().below(itemTitle).margins(RealSizes.d10, 0, RealSizes.d10, RealSizes.d10).get())
        // The add order sets the z-order, so the overlay covers the image and text and the
        // checkbox, added last, stays on top of the overlay.
        addView(grayScreen, LPR.create().get())
        addView(itemCheck)
        // The click passes whatever data is bound when the tap happens.
        click {
            this@UIItemMarketSelector.performAction(MarketHelper.actionOpenItemStoreSettings, data)
        }
    }

    // Fades the overlay out when the item becomes subscribed, back in otherwise
    private fun grayOut(view: View, gray: Boolean){
        if (gray)
            AnimationUtils.fadeout(view, 300)
        else
            AnimationUtils.fadein(view, 300)
    }

    /**
     * The border is drawn after the children so it lies over the image corners.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        AppConstKt.drawGridRound(canvas, this)
    }

    /**
     * The overlay's bounds are set after super.onLayout, so it always covers the full measured
     * cell whatever its layout params say.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        grayScreen.layout(0, 0, measuredWidth, measuredHeight)
    }

    override fun changeData(data: DataItemDynamic) {
        setDataSilent(data)
        // A missing is_subscribe key counts as not subscribed.
        val isSubscribe = data.getBoolean(false, "is_subscribe")
        // The check is skipped when the state is unchanged, so a repeated value neither
        // re-animates nor re-fades. For example, unchecked with is_subscribe true animates the
        // check on and fades the overlay out.
        if (itemCheck.isChecked != isSubscribe){
            itemCheck.setChecked(isSubscribe, true)
            grayOut(grayScreen, isSubscribe)
        }
    }

    override fun setData(data: DataItemDynamic) {
        val img = data.getString(null, "logo_image")
        // A null or blank logo falls back to a showcase image built from the name, and otherwise
        // the remote image is loaded.
        if (img.isNullOrBlank())
            MarketBitmapHelper.LoadShowcase(itemImage, data.getString("", "name"))
        else
            ImageLoader.Load(itemImage, img.createImageUrl())

        itemTitle.text = data.getString("", "name")
        itemDescription.text = data.getString("", "sub_title")
        val isSubscribe = data.getBoolean(false, "is_subscribe")
        // The check is set without animation and the overlay is toggled instantly, unlike in
        // changeData.
        itemCheck.setChecked(isSubscribe, false)
        if (isSubscribe)
            invisible(grayScreen)
        else
            visible(grayScreen)

    }
}
