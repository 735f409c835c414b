/*
 * A fixed-height list row for a market category, showing its name on a background colour taken
 * from the data, with two right-aligned buttons that appear only in edit mode. The pencil button
 * opens a /marketpersonal category path through Urls.runAnyUrl. The drag-indicator button raises
 * MarketHelper.actionOpenItemFolder with the row's data. setData widens the text's right margin
 * while the buttons are visible, so the name does not run under them.
 */
package com.session.market.ui.store.main.showcase

import android.content.Context
import android.graphics.Color
import android.view.View
import com.session.core.R
import com.session.core.Urls
import com.session.core.extensions.performAction
import com.session.core.extensions.click
import com.session.core.ui.ResourceImageLayout
import com.session.core.ui.RippleContainer
import com.session.market.MarketHelper
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.image.ResourceBitmaps
import com.garraria.shorts.LPR
import com.garraria.ui.ImageLayout
import com.garraria.ui.TextLayout
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

class UIItemCategoryMarket(context: Context) :
  BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {

  private val text = TextLayout(context)

  private val editFrame = RippleContainer(context).apply {

    addView(
      ImageLayout(context).apply {
        is_clear_on_detach = false
        setOpaque(false)
        Set(ResourceBitmaps.get(R.drawable.edit_profile), false)
      }, LPR.create(RealSizes.d20, RealSizes.d20).center().get()
    )

    click {
      getData().run {
        // Without a marketId the tap does nothing.
        val marketId = getInteger(null, "marketId") ?: return@run

        Urls.runAnyUrl(context, "/marketpersonal/$marketId/category/${id}")
      }
    }
  }

  private val editListFrame = RippleContainer(context).apply {
    addView(
      ResourceImageLayout(context).apply {
        svgColor = 0xFF999999.toInt()
        setResource("drag_indicator_svg", false)
      }, LPR.create(RealSizes.d30, RealSizes.d30).center().get()
    )

    click {
      this@UIItemCategoryMarket.performAction(MarketHelper.actionOpenItemFolder, getData())
    }
  }

  init {

    addView(text)

    addView(editFrame, LPR.create(RealSizes.d50, RealSizes.d54).marginRight(RealSizes.d5).right().get())
    // The d55 offset places this button just left of editFrame, which is d50 wide with a d5
    // margin.
    addView(editListFrame, LPR.create(RealSizes.d50, RealSizes.d54).marginRight(RealSizes.d55).right().get())


  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // The height is forced to exactly RealSizes.d54 whatever the parent asks, matching the button
    // frames.
    super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(RealSizes.d54, View.MeasureSpec.EXACTLY))
  }

  override fun setData(data: DataResultDynamic.DataItemDynamic) {

    // The colour is stored without '#'. For example, "FF0000" parses to red, while a missing or
    // unparsable value such as "zz" falls back to 0xFFF5FAFF.
    val bg_color = data.getString(null, "bg_color")?.let {
      try {
        Color.parseColor("#$it")
      } catch (e: Throwable) {
        null
      }
    } ?: 0xFFF5FAFF.toInt()

    setBackgroundColor(bg_color)

    text.set(
      data.getString("", "name"), Paints.GetPaint("OpenSans-Regular.ttf", 16, Color.BLACK)
    )

    val isEditMode = data.getBoolean(false, "isEditMode")

    if (!isEditMode) {

      editFrame.visibility = View.GONE
      editListFrame.visibility = View.GONE

      text.lpr.centerV().margins(
        RealSizes.d16, 0, RealSizes.d16
      ).commit()

    } else {

      editFrame.visibility = View.VISIBLE
      editListFrame.visibility = View.VISIBLE

      // A right margin of d105 clears both buttons, since it is the d55 offset plus the d50 button
      // width.
      text.lpr.centerV().margins(
        RealSizes.d16, 0, RealSizes.d105
      ).commit()

    }

  }


}
