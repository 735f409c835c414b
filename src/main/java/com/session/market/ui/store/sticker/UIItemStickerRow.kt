/*
 * Shows one sticker-store goods row: a title text with the name, the price and a balance icon, and
 * a full-width photo below it. The init block builds a fixed layout once by wiring the children
 * with RelativeLayout rules on the literal ids. setData then fills that layout for each bound
 * item. It picks the photo or clears it, sets the arrow's visibility and rebuilds the styled title
 * text.
 */
package com.session.market.ui.store.sticker

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.ui.FitImageLayout
import com.session.core.utils.FormatHelper
import com.session.core.utils.PaintsSessia
import com.session.market.BasketHelper
import com.session.market.MarketDrawableIds
import com.session.market.MarketHelper
import com.garraria.CharsStyler
import com.garraria.DrawableUtils
import com.garraria.ImageDrawer2
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.image.ImageLoader
import com.garraria.image.ImageQualitySettings
import com.garraria.image.ResourceBitmaps
import com.garraria.image.createImageUrl
import com.garraria.shorts.LPR
import com.garraria.ui.ImageLayout
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic

/**
 * The literal view ids 1, 2 and 3 below are what this suppression covers.
 */
@SuppressLint("ResourceType")
class UIItemStickerRow(context: Context) : BaseViewItem<DataItemDynamic>(context)
{
    /**
     * The ids 1 and 3 are what the below(...) rules in init refer to: the image sits below id 1,
     * and the divider sits below id 3.
     */
    private val imageLayout = FitImageLayout(context).apply { setBackgroundColor(Color.WHITE); id = 3 }
    private val imageArrow = ImageLayout(context).apply { id = 2 }
    private val frameTitle = RelativeLayout(context).apply { id = 1 }
    private val textName = TextView(context)
    internal var bh:BasketHelper? = null
    internal var marketId:Int? = null

    init {
        // The title frame goes in first so that the image and the divider can be placed under it.
        addView(frameTitle, LPR.createMW().get())
        setBackgroundColor(-526343)
        frameTitle.addView(textName, LPR.createMW().get())
        textName.id = 1
        textName.maxLines = 3
        textName.setPadding(
            RealSizes.d16,
            RealSizes.d10,
            RealSizes.d16,
            RealSizes.d10
        )
        PaintsSessia.SetBlack(textName, 16)

        // Image height keeps a 205:691 ratio to screen width: for example, a 1382 px wide screen
        // gives 1382 * 205 / 691 = 410 px.
        addView(imageLayout, LPR.create((ScreenUtils.getW() * 205 / 691).toInt()).below(1).get())

        // A 1 dp divider line sits directly under the image (id 3).
        addView(View(context).apply { setBackgroundColor(-2038804) }, LPR.create(RealSizes.d1).below(3).get())

        imageArrow.Set(MarketDrawableIds.ic_spinner_arrow_gray, false)
        frameTitle.addView(imageArrow)
        // The arrow is 22 dp square, vertically centred at the right edge of the title frame,
        // inset by 8 dp.
        imageArrow.lpr.width(RealSizes.d22).height(RealSizes.d22).centerV().right().marginRight(RealSizes.d8).commit()
    }

    override fun setData(data: DataItemDynamic)
    {
        // When the item has no photo, imageLayout is cleared so that a recycled row does not keep
        // the previous item's image.
        val photo = MarketHelper.getPhotoFromGoods(data)
        if (photo != null)
            ImageLoader.Load(imageLayout, createImageUrl(photo, ImageQualitySettings.ONE_TILE_NCA_PRESET))
        else
            imageLayout.Clear()
        // the arrow is hidden only for items without a landing link that cannot be purchased
        imageArrow.setVisibility(if (data.getString("", "landing_link").isEmpty() && !data.getBoolean(false, "is_purchasable")) View.INVISIBLE else View.VISIBLE)

        // A missing price defaults to 0.0 before it is formatted.
        val price = FormatHelper.getPrice(data.getDouble(0.0, "price"))
        val txt = CharsStyler.create()
        txt.append(data.getString("", "name"), 14, Color.BLACK)
        txt.append("   ")
        txt.appendBold("$price ", 15, -11325559)
        // The balance icon is drawn into a 20 dp box and shifted down 3 dp so it lines up with the
        // text.
        txt.append(DrawableUtils.Icon(DrawableUtils.RectDrawer { canvas, rect ->
            rect.offset(0, RealSizes.d3)
            ImageDrawer2.DrawImage(canvas, ResourceBitmaps.get(MarketDrawableIds.sessia_balance), rect, false)
        }, RealSizes.d20, RealSizes.d20))
        txt.append("\n")
        // The description goes on its own line under the name and price; a missing description
        // appends an empty string.
        txt.append(data.getString("", "description"), 14, -4692790)
        textName.text = txt.get()
    }
}
