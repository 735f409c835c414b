/*
 * A grid tile for a market folder, showing a 4:3 image over an uppercase title, clipped to its
 * outline, with the same background and overlay drawing as RoundGridLayout. setData loads the
 * image URL when one is present, or otherwise a placeholder built from the name. It also sets
 * isFitImage, which the overridden Set turns into its fitRatio flag whenever a bitmap arrives.
 * Tapping the tile raises MarketHelper.actionOpenItemFolder with its data, and in edit mode a
 * corner icon opens the folder's /marketpersonal path.
 */
package com.session.market.ui.store.main.showcase

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import com.session.core.AppConstKt
import com.session.core.R
import com.session.core.Urls
import com.session.core.extensions.performAction
import com.session.core.extensions.click
import com.session.core.extensions.getMeasureSize
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.gone
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.extensions.visible
import com.session.core.ui.ImageLayout4x3
import com.session.core.utils.BitmapHelper
import com.session.market.MarketHelper
import com.garraria.DrawableUtils
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.image.ImageLoader
import com.garraria.image.createImageUrl
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic
import java.util.Locale

@SuppressLint("ResourceType")
class UIItemFolderMarket(context: Context) : BaseViewItem<DataResultDynamic.DataItemDynamic>(
  context
) {
  private val itemImage = object : ImageLayout4x3(context) {
    // The incoming fitRatio is ignored and replaced by !isFitImage, so the flag must be set before
    // the load delivers a bitmap, as setData does.
    override fun Set(image: Bitmap, fitRatio: Boolean) {
      super.Set(image, !isFitImage)
    }
  }

  val itemTitle = TextView(context).apply {
    id = 2
    gravity = Gravity.CENTER
    Paints.SetText(this, "OpenSans-SemiBold.ttf", 12, Color.BLACK)
  }

  private val imageEdit = ImageView(context).apply {

    gone()

    setImageResource(R.drawable.img_edit_mode_goods)

    click {
      val data = getData()

      data.run {
        // Without a marketId the tap does nothing.
        val marketId = getInteger(null, "marketId") ?: return@run

        Urls.runAnyUrl(context, "/marketpersonal/$marketId/folder/${data.id}")
      }
    }

  }

  init {

    setClipToOutlineSafe(true)

    setWillNotDraw(false)

    setBackgroundSafe(DrawableUtils.Round(Color.WHITE, AppConstKt.roundGridConst))

    addView(
      itemImage,
      LPR.create(RealSizes.d140).get()
    )

    addView(
      itemTitle, LPR.create((itemTitle.textSize * 4).toInt()).below(itemImage)
        .get()
    )

    click {
      this@UIItemFolderMarket.performAction(MarketHelper.actionOpenItemFolder, getData())
    }

    addView(
      imageEdit, LPR.create(RealSizes.d30, RealSizes.d30).right().margins(
        0, RealSizes.d8, RealSizes.d8, 0
      ).get()
    )
  }

  private var isFitImage = false

  override fun dispatchDraw(canvas: Canvas) {
    super.dispatchDraw(canvas)
    AppConstKt.drawGridRound(canvas, this)
  }

  // Height is a 4:3 image plus room for the title
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // For example, a width of 400 px with a 12 px text size gives 300 + 48 = 348 px of height.
    super.onMeasure(
      widthMeasureSpec, (widthMeasureSpec.getMeasureSize() * 3 / 4 + (itemTitle.textSize * 4).toInt()).getMeasureSpec()
    )
  }

  override fun setData(data: DataResultDynamic.DataItemDynamic) {

    if (data.getBoolean(false, "isEditMode")) imageEdit.visible() else imageEdit.gone()

    // A real image uses fitPreview, which defaults to false, so fitRatio becomes true. The
    // placeholder path sets isFitImage to true, so the placeholder is set with fitRatio false.
    data.getString(null, "image")?.let { image ->
      isFitImage = data.getBoolean(false, "fitPreview")
      ImageLoader.Load(itemImage, image.createImageUrl())
    } ?: run {
      isFitImage = true
      BitmapHelper.loadPlaceholder(itemImage, data.getString("", "name"))
    }

    itemTitle.text = data.getString("", "name").uppercase(Locale.getDefault())

  }
}
