/*
 * Full-screen dialog that hosts UIScreenCitySelectorV2 inside a UINavShell to pick either a
 * country or a city. Three companion factories choose the mode through the constructor flags and
 * callbacks. selectCity lets the user change country, selectCityForFixedCountry locks it, and
 * selectCountry passes only a country callback. Both the selector's completion lambda and the
 * shell's back press hide the dialog. The companion also registers the CityItemView row renderer
 * with ListVisualizer under SUBTYPE_ITEM_CITY_V3.
 */
package com.session.core_ui.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import com.session.core.api.getRequestProfile
import com.session.core.data.DataCountries
import com.session.core.data.DataResultCities
import com.session.core.dialog.AbstractDialogView
import com.session.core.drawable.DrawableLine
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.setBackgroundSafe
import com.session.core.interfaces.ICoreUiHelper
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.PaintsSessia
import com.garraria.DrawableUtils
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer

@SuppressLint("ViewConstructor")
class DialogCitiesV3 private constructor(
	context: Context,
	countryId: Int?,
	allowCountryChange: Boolean,
	countriesRequest: ICoreUiHelper.DataCountriesRequest,
	onCountrySelected: ((DataCountries.DataCountry) -> Unit)?,
	onCitySelected: ((DataResultCities.DataCity) -> Unit)?
) : AbstractDialogView(context) {
	companion object {
		/**
		 * List items with this subtype key are rendered as CityItemView rows.
		 */
		const val SUBTYPE_ITEM_CITY_V3 = "DialogCitiesSubtypeItemCityV3"
		/**
		 * Color of the divider line drawn under each city row.
		 */
		const val LINE_COLOR = 0xFFF1F0F8.toInt()

		fun selectCity(
			context: Context,
			countryId: Int?,
			countriesRequest: ICoreUiHelper.DataCountriesRequest,
			onSelectedCallback: (DataResultCities.DataCity) -> Unit
		) {
			// Falls back to the country of the cached profile
			val finalCountryId = countryId ?: getRequestProfile().getCacheData()?.country?.id

			DialogCitiesV3(
				context,
				finalCountryId,
				true,
				countriesRequest,
				null,
				onSelectedCallback
			).show()
		}

		fun selectCityForFixedCountry(
			context: Context,
			countryId: Int,
			countriesRequest: ICoreUiHelper.DataCountriesRequest,
			onSelectedCallback: (DataResultCities.DataCity) -> Unit
		) {
			DialogCitiesV3(
				context,
				countryId,
				false,
				countriesRequest,
				null,
				onSelectedCallback
			).show()
		}

		fun selectCountry(
			context: Context,
			countriesRequest: ICoreUiHelper.DataCountriesRequest,
			onSelectedCallback: (DataCountries.DataCountry) -> Unit
		) {
			DialogCitiesV3(
				context,
				null,
				true,
				countriesRequest,
				onSelectedCallback,
				null
			).show()
		}

		init {
			// Runs once when the companion is initialized, so the row type is known before any
			// list asks for it.
			ListVisualizer.Register(SUBTYPE_ITEM_CITY_V3) { CityItemView(it) }
		}
	}

	private val screenCitySelector: UIScreenCitySelectorV2
	private val navShell: UINavShell

	private class CityItemView(context: Context) : BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {
		init {
			val padding = RealSizes.d16
			// A white fill is combined with a line inset 16dp on both sides, which serves as the
			// row divider.
			setBackgroundSafe(
				this@CityItemView,
				DrawableUtils.Combine(ColorDrawable(0xFFFFFFFF.toInt()), DrawableLine(padding, padding, color = LINE_COLOR))
			)

			textViewDemo.layoutParams =
				LPR.createMW()
					.margins(padding, 0, padding)
					.centerV()
					.get()

			PaintsSessia.SetBlack(textViewDemo, 15)
		}

		override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
			// Rows are always 50dp tall, whatever height the parent offers.
			super.onMeasure(widthMeasureSpec, RealSizes.d50.getMeasureSpec())
		}

		override fun setData(data: DataResultDynamic.DataItemDynamic) {
			// The text is "name" if present, otherwise "ru_name", otherwise an empty string.
			textViewDemo.text = data.getString(data.getString("", "ru_name"), "name")
		}
	}

	init {
		// The trailing lambda hides the dialog once the selector has finished.
		screenCitySelector = UIScreenCitySelectorV2(context, countryId, allowCountryChange, countriesRequest, onCountrySelected, onCitySelected) { hide() }
		navShell = UINavShell(context)
		navShell.addContent(screenCitySelector)
		navShell.setBack(true)
		navShell.setOnBackPress { hide() }
		setHasAnimation(false)
		// The nav shell fills the dialog, which itself matches its parent in both dimensions.
		addView(navShell, LPR.create().get())
	}

	override fun getDialogWidth(): Int = LPR.MATCH.toInt()
	override fun getDialogHeight(): Int = LPR.MATCH.toInt()
	override fun createBundle(bundle: Bundle?) = Unit
	override fun setBundle(bundle: Bundle?) = Unit
	override fun handle(event: Int, data: Any?) = Unit
}
