/*
 * A grid tile for adding content to a personal market, made of a framed 4:3 image area with a plus
 * icon and a title below it. setData only rewrites the title from the hasSections flag. The click
 * handler reads the bound data through getData() when tapped, copies the optional toFolder and
 * sort values into a map, and passes that map with the store id to IMarketPersonalHelper. With
 * sections it opens the goods editor at once; without them it first lets the user choose folder,
 * section or goods.
 */
package com.session.market.ui.store.main.showcase

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import com.session.core.R
import com.session.core.toContent
import com.session.core.dialog.DialogWidth
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.extensions.showSelector
import com.session.core.interfaces.IMarketPersonalHelper
import com.session.core.ui.ImageLayout4x3
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.modules.Helpers
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic
import java.util.HashMap

@SuppressLint("ResourceType")
class UIItemAddItemMarket(context: Context) :
  BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {

  /**
   * Holds the image, icon and title, and gets its outline clipping and overlay drawing from
   * RoundGridLayout.
   */
  private val frameContainer = RoundGridLayout(context)
  private val itemTitle = TextView(context).apply {
    id = 2
    gravity = Gravity.CENTER
    Paints.SetText(this, "OpenSans-SemiBold.ttf", 12, Color.BLACK)
  }

  init {

    clipChildren = false
    clipToPadding = false

    val itemImage = ImageLayout4x3(context).apply {
      setBackgroundColor(0xFFE8E9EB.toInt())
    }

    addView(frameContainer, LPR.createMW().get())

    frameContainer.addView(
      itemImage,
      LPR.create(RealSizes.d140).get()
    )

    val imageView = ImageView(context).apply {
      setImageResource(R.drawable.img_plus_placeholder)
    }

    frameContainer.addView(
      imageView, LPR.create(RealSizes.d50, RealSizes.d50).centerH().marginTop(RealSizes.d40).get()
    )

    // The title height is fixed at four times the text size, which leaves room for the two-line
    // title that setData writes when hasSections is true.
    frameContainer.addView(
      itemTitle, LPR.create((itemTitle.textSize * 4).toInt()).below(itemImage)
        .get()
    )

    click {
      val folderId = getData().getInteger(null, "toFolder")
      val sort = getData().getInteger(null, "sort")
      val data = HashMap<String, Any>()

      // A key missing from the item is left out of the map instead of being stored as null.
      folderId?.let {
        data.put("toFolder", it)
      }

      sort?.let {
        data.put("sort", it)
      }

      // store falls back to 0 when absent, and every editor call below passes null as its third
      // argument.
      val store = getData().getInteger(0, "store")
      val hasSections = getData().getBoolean(false, "hasSections")

      if (hasSections) {
        Helpers.get(IMarketPersonalHelper::class.java)
          ?.showMarketPersonalEditGoods(context, store, null, data)?.toContent()
      } else {
        listOf(
          getStr("dialog_pm_add_folder"),
          getStr("lessons_section"),
          getStr("dialog_pm_add_goods")
        ).showSelector(
          context, getStr("screen_pm_add_title"), dialogSize = DialogWidth.Small
        ) {
          // The index follows the list order above: 0 is folder, 1 is section and 2 is goods, and
          // any other value does nothing.
          when (it) {
            0 -> {
              Helpers.get(IMarketPersonalHelper::class.java)
                ?.showMarketPersonalEditFolder(context, store, null, data)?.toContent()
            }

            1 -> {
              Helpers.get(IMarketPersonalHelper::class.java)
                ?.showMarketPersonalEditCategory(context, store, null, data)?.toContent()
            }

            2 -> {
              Helpers.get(IMarketPersonalHelper::class.java)
                ?.showMarketPersonalEditGoods(context, store, null, data)?.toContent()
            }
          }
        }
      }


    }

    setClipToOutlineSafe(false)

  }

  @SuppressLint("SetTextI18n")
  override fun setData(data: DataResultDynamic.DataItemDynamic) {
    val hasSections = data.getBoolean(false, "hasSections")
    if (!hasSections) {
      itemTitle.text = getStr("screen_pm_add_title").uppercase()
    } else {
      itemTitle.text = getStr("screen_pm_add_title").uppercase() + "\n" + getStr("dialog_pm_add_goods").uppercase()
    }
  }
}
