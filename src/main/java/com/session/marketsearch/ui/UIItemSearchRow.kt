/*
 * Builds one market search result row: a product image on the left, a multi-line text block with
 * prices, name and store name, a CV price at the top right and a cashback percentage at the bottom
 * right. setData reads each field by key from the dynamic item and rebuilds all texts and the
 * image URL, and a click opens the product page using the ids of whatever item is bound at click
 * time.
 */
package com.session.marketsearch.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.session.core.Urls
import com.session.core.drawable.BitmapPaintGetterView
import com.session.core.extensions.DataPriceStyle
import com.session.core.extensions.appendPriceText
import com.session.core.extensions.click
import com.session.core.extensions.createPriceText
import com.session.core.extensions.getStr
import com.session.core.extensions.noZero
import com.session.core.interfaces.IMarketHelper
import com.session.core.utils.BitmapHelper
import com.session.core.utils.FormatHelper
import com.session.core.utils.PaintsSessia
import com.garraria.CharsStyler
import com.garraria.RealSizes
import com.garraria.modules.Helpers
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

@SuppressLint("ResourceType")
class UIItemSearchRow(context: Context) : BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {

	private val textName = TextView(context).apply {
		maxLines = 4
		PaintsSessia.SetBlack(this, 15)
	}

	/**
	 * crop is turned off, so the photo is shown without cropping inside the fixed 100×75 slot.
	 */
	private val imageLayout = BitmapPaintGetterView(context).apply {
		crop = false
	}

	private val textCV = TextView(context).apply {
		maxLines = 2
		gravity = Gravity.RIGHT
		PaintsSessia.SetAccent(this, 16)
		setPadding(0, RealSizes.d10, RealSizes.d10, 0)
	}

	private val textCashback = TextView(context).apply {
		maxLines = 2
		gravity = Gravity.RIGHT
		PaintsSessia.SetAccent(this, 12)
		setPadding(0, 0, RealSizes.d10, RealSizes.d12)
	}

	private val colorRed = 0xffdd4141.toInt()

	init {
		addView(imageLayout, LPR.create(RealSizes.d100, RealSizes.d75).margin(RealSizes.d8).get())
		// A thin strip placed directly under the image.
		addView(View(context).apply {
			setBackgroundColor(0xfff2f2f2.toInt())
		}, LPR.create(RealSizes.d4).below(imageLayout).get())
		addView(textCV, LPR.createWrap().right().get())
		addView(textCashback, LPR.createWrap().bottom().right().get())
		// The name block sits between the image and the cashback column and is vertically
		// centered, so long names wrap at up to 4 lines instead of overlapping the right-hand
		// texts.
		addView(textName, LPR.createMW().margins(0, RealSizes.d10, RealSizes.d16, RealSizes.d10).rightOf(imageLayout).leftOf(textCashback).centerV().get())

		// data is read when the click happens, not when the listener is set, so it follows the
		// latest setData. Navigation happens only when both store_id and id are present.
		click {
			data.run {
				val shopId = getInteger(null, "store_id")
				val itemId = getInteger(null, "id")
				if (shopId != null && itemId != null) {
					Urls.runAnyUrl(context, "/shop/$shopId/good/$itemId")
				}
			}
		}
	}

	/**
	 * Appends the lowest known price, then a higher reference price and a KICKS price when they
	 * apply. A missing price, or one that noZero turns into null, becomes MAX_VALUE so minOf skips
	 * it. Example: priceNew null, priceOld 90, priceRetail 120 gives local 90 and global 120, and
	 * since 120 − 90 ≥ 0.01 both are shown.
	 */
	private fun fillShowcasePriceText(
		styler: CharsStyler,
		priceNew: Double?,
		priceOld: Double?,
		priceRetail: Double?,
		kicksPrice: Double?,
		currencyName: String?,
		sizePriceLocal: Int,
		sizePriceOld: Int = sizePriceLocal
	) {
		val priceNewInt = priceNew?.noZero() ?: Double.MAX_VALUE
		val priceOldInt = priceOld?.noZero() ?: Double.MAX_VALUE
		val priceLocal = minOf(priceNewInt, priceOldInt).let {
			// No usable price, or a negative one, shows as 0.0 instead of MAX_VALUE.
			if (it == Double.MAX_VALUE || it < 0.0) 0.0 else it
		}

		val priceGlobal = maxOf(priceRetail ?: 0.0, priceNew ?: 0.0, priceOld ?: 0.0)

		styler.appendPriceText(priceLocal, currencyName, sizePriceLocal, Color.BLACK, DataPriceStyle())
		// Differences below 0.01 count as equal, so a retail price of 90.005 against 90 is not
		// shown.
		if (priceGlobal > 0 && priceGlobal - priceLocal >= 0.01) {
			styler.appendWithSize("  ", sizePriceOld)
			styler.appendPriceText(priceGlobal, currencyName, sizePriceOld, colorRed, DataPriceStyle(true))
		}
		if (kicksPrice != null && kicksPrice > 0) {
			styler.appendWithSize("  ", sizePriceLocal)
			styler.appendPriceText(FormatHelper.getPrice(kicksPrice, 3), "KICKS", sizePriceLocal, 0xff613bfe.toInt())
		}
	}

	override fun setData(data: DataResultDynamic.DataItemDynamic) {
		// A String tag supplies the currency name; any other tag gives null.
		val customPrice = tag as? String

		val name = data.getString("", "name")
		val shopName = data.getString("", "store_name")

		CharsStyler.create().apply {
			// priceNew is passed as null, so "price" is the only candidate for the local price.
			fillShowcasePriceText(this, null, data.getDouble(null,
				"price"),
				data.getDouble(null, "retail_price"),
				data.getDouble(null, "kicks_price"), customPrice, 16, 14)
			appendLine(15)
			append(name)
			appendLine(15)
			append(shopName, 0xff444444.toInt()).get()
		}.apply {
			// The built text holds the prices, the name and the store name on separate lines.
			textName.text = this.get()
		}
		// Blank when price_cv is missing; the label falls back to the market_cv string when
		// cv_showcode is absent.
		textCV.text = data.getDouble(null, "price_cv")?.let { price ->
			createPriceText(price,
				data.getString(null, "cv_showcode") ?: getStr("market_cv"),
				16, 0xff9266e4.toInt()
			)
		} ?: ""
		textCashback.text = data.getDouble(null, "user_receives_percent")?.let {
			"${getStr("cachback")} ${FormatHelper.getPrice(it)}%"
		} ?: ""
		// The image changes only when an IMarketHelper is registered, and a placeholder made from
		// the name is used when getPhoto returns null.
		Helpers.get(IMarketHelper::class.java)?.run {
			imageLayout.getter.setUrl(getPhoto(data) ?: BitmapHelper.getPlaceholder(name))
		}
	}
}
