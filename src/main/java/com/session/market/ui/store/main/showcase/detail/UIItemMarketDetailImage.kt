/*
 * Shows one product image in a 4:3 layout. It loads from imageUrl with the 4x3 quality preset, or
 * falls back to a showcase bitmap keyed by the name when no URL is given. The Set override ignores
 * the caller's flag and always passes the inverse of isFitImage to the base layout.
 */
package com.session.market.ui.store.main.showcase.detail

import android.content.Context
import android.graphics.Bitmap
import com.session.core.ui.ImageLayout4x3
import com.session.market.MarketBitmapHelper
import com.garraria.image.ImageLoader
import com.garraria.image.ImageQualitySettings
import com.garraria.image.createImageUrl
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

class UIItemMarketDetailImage(context: Context) : BaseViewItem<DataItemMarketDetailImage>(context) {
	private val image = object : ImageLayout4x3(context) {
		override fun Set(b: Bitmap, r: Boolean) {
			super.Set(b, !isFitImage)
		}
	}

	private var isFitImage: Boolean = false

	init {
		addView(image, LPR.createMW().get())
	}

	override fun setData(data: DataItemMarketDetailImage) {
		// Assigned before loading starts, so the Set override reads this row's flag whenever the
		// bitmap arrives.
		isFitImage = data.isFitImage
		when {
			data.imageUrl != null -> {
				ImageLoader.Load(
					image,
					createImageUrl(
						data.imageUrl,
						ImageQualitySettings.ONE_TILE_4x3_PRESET
					)
				)
			}
			else -> {
				MarketBitmapHelper.LoadShowcase(image, (data.name ?: ""))
			}
		}
	}
}
