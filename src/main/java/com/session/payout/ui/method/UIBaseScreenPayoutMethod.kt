/*
 * Shows a header with the currency's card image and balance, and below it a list of payout
 * methods, each followed by its saved destinations and, where allowed, an add-destination row. The
 * init block builds the header, installs click handlers and a list builder, then binds the list to
 * the request. The builder reads cached request data, asks the subclass's findCurrency for the
 * currency block, and rebuilds both the rows and mapDestToMethod. Clicks use that map to find a
 * row's method. Choosing a destination fills the shared payoutParams and opens the amount screen.
 */
package com.session.payout.ui.method

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import com.session.core.toContent
import com.session.core.api.SimpleRequestDynamic
import com.session.core.drawable.BitmapPaintGetterView
import com.session.core.extensions.Args
import com.session.core.extensions.DataPriceStyle
import com.session.core.extensions.appendPriceText
import com.session.core.extensions.getStr
import com.session.core.extensions.postMainThread
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.getUITopFrame
import com.session.core.utils.Tests
import com.session.core.utils.regular
import com.session.payout.ModuleLoader
import com.session.payout.ui.PayoutParamsV2
import com.session.payout.ui.TaggableView
import com.session.payout.ui.adddestination.UIScreenAddDestinationByUrl
import com.session.payout.ui.adddestination.UIScreenAddDestinationForm
import com.session.payout.ui.v4.UIScreenPayoutAmount
import com.garraria.DrawableUtils
import com.garraria.RealSizes
import com.garraria.chars
import com.garraria.recycle.DataItemSpace
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.ListVisualizer
import com.garraria.updater.appendIds
import com.garraria.updater.bool
import com.garraria.updater.double_
import com.garraria.updater.int_
import com.garraria.updater.list
import com.garraria.updater.string
import java.util.Locale

@SuppressLint("ViewConstructor")
abstract class UIBaseScreenPayoutMethod(context: Context,
                                                 private val storeId: Int?,
                                                 private val currencyId: Int,
                                                 private val request: SimpleRequestDynamic,
                                                 private val isBusinessWay: Boolean,
                                                 private val methodFilter: ((DataResultDynamic.DataItemDynamic) -> Boolean)? = null
) : BaseScreen(context), TaggableView {

	companion object {
		private const val SubtypeMethodTitle = "UIScreenPayoutMethod_SubtypeMethodTitle"
		private const val SubtypeDestination = "UIScreenPayoutMethod_SubtypeDestination"
		private const val SubtypeAddDestination = "UIScreenPayoutMethod_SubtypeAddDestination"

		/**
		 * Registers a view factory for each row subtype when the class is first loaded. Items must
		 * carry these exact subtype strings to get these views.
		 */
		init {
			ListVisualizer.Register(SubtypeMethodTitle) { context -> UIItemMethodTitle(context) }
			ListVisualizer.Register(SubtypeDestination) { context -> UIItemDestination(context) }
			ListVisualizer.Register(SubtypeAddDestination) { context -> UIItemAddDestination(context) }
		}
	}

	/**
	 * Null when ModuleLoader has no currency data. The value is wrapped in args and used both for
	 * the cache read at the start of the list builder and for setData, so both use the same
	 * arguments.
	 */
	private val conversionCurrencyId = ModuleLoader.currencyData?.getInteger(null, "id")

	private val args = Args(conversionCurrencyId)
	private val payoutParams = PayoutParamsV2()
	private val cardImageView = BitmapPaintGetterView(context)
	private val balanceTitleView = TextView(context)
	private val listView = getUIRecycle()

	// Destination and add-destination items mapped to the payout method they belong to
	private val mapDestToMethod = HashMap<DataItemDynamic, DataItemDynamic>()

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()

		// Rebuilds the list each time the screen is attached again, for example after returning
		// from an add-destination screen.
		listView.requestUpdate()
	}

	override fun getTitle() = getStr("withdraw_funds_title")

	init {
		payoutParams.currencyId = currencyId
		payoutParams.isBusinessWay = isBusinessWay

		// 25/17 is about 1.47, a card-shaped width-to-height ratio.
		cardImageView.fixedProportion = 25.toFloat() / 17
		cardImageView.setBackgroundSafe(DrawableUtils.Round(Color.TRANSPARENT, RealSizes.f8))
		cardImageView.setClipToOutlineSafe(true)

		balanceTitleView.setPadding(0, 0, 0, 0)

		val uiTopFrame = getUITopFrame()
		// The four colors are spaced evenly at 0, 1/3, 2/3 and 1 of the height. The frame
		// therefore stays transparent for its top two thirds and fades to white only over the last
		// third.
		uiTopFrame.background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, Color.WHITE)).apply {
			cornerRadius = 0F
		}
		uiTopFrame.addView(cardImageView,
		                   LPR.create(RealSizes.d110, LPR.WRAP.toInt()).margins(RealSizes.d16, RealSizes.d16, 0, RealSizes.d16).get())
		uiTopFrame.addView(balanceTitleView, LPR.createMW().rightOf(cardImageView).marginLeft(RealSizes.d16).centerV().get())

		// A destination row that has no entry in mapDestToMethod is ignored.
		listView.addOnDataClick<DataItemDynamic>(SubtypeDestination) { system, subtype, item ->
			mapDestToMethod[item]?.let { chooseDestination(it, item) }
		}

		listView.addOnDataClick<DataItemDynamic>(SubtypeAddDestination) { system, subtype, item ->
			mapDestToMethod[item]?.let { method ->
				val methodId = method.int_("id")
				val methodName = method.string("name") ?: ""
				val canUserCreateDestination = method.bool("canUserCreateDestination") == true
				// Nothing happens unless the method allows user-created destinations and has an
				// id. A form URL is preferred over an inline form definition. If neither exists,
				// the click does nothing. Both screens report the new destination back through
				// chooseDestination with the same method.
				if (canUserCreateDestination && methodId != null) {
					val createDestinationFormUrl = method.string("createDestinationFormUrl")
					val createDestinationForm = method.list("createDestinationForm")
					if (createDestinationFormUrl != null) {
						toContent(UIScreenAddDestinationByUrl(context, methodId, methodName, createDestinationFormUrl, storeId, isBusinessWay) { destinationId ->
							chooseDestination(method, destinationId)
						})
					} else {
						if (createDestinationForm != null) {
							toContent(UIScreenAddDestinationForm(context, methodId, methodName, createDestinationForm, storeId, isBusinessWay) { destinationId ->
								chooseDestination(method, destinationId)
							})
						}
					}
				}
			}
		}

		// Runs on every update. The map is cleared first so it holds only rows from this build. If
		// the cache is empty or findCurrency returns null, the list is empty.
		listView.setCustomGetListFunction { _, _ ->
			val data = request.getCacheData(*args)
			val currency = data?.let { findCurrency(it) }
			val list = ArrayList<Any>()
			mapDestToMethod.clear()

			if (data != null && currency != null) {
				fillPayoutData(currency)

				val methods = currency.getItemsArray("id", null, false, "methods", object: DataResultDynamic.ItemFilter {
					override fun isFind(obj: DataItemDynamic, manager: DataResultDynamic.IterateControl): Boolean {
						// With no methodFilter, every method is kept.
						return methodFilter?.invoke(obj) ?: true
					}
				}).appendIds("id", "UIScreenPayoutMethod_SubtypeMethodTitle")

				// Spacer ids count up from 0. With three methods, the separators between them get
				// ids 1 and 2 and the closing spacer gets id 3.
				list += DataItemSpace(0, RealSizes.d5, 0xFFFFFFFF.toInt())
				list += DataItemDynamic().apply {
					this.id = 0
					subtype = SubtypeMethodTitle
					setString(getStr("wallet_select_payout_method"), "name")
				}
				var sub = 1
				var first = true
				methods.forEach { method ->
					val methodId = method.int_("id")

					if (!first) {
						list += DataItemSpace(sub++, RealSizes.d5, 0xFFF5FAFF.toInt())
					}

					first = false
					list += method
					// The literal matches the value of SubtypeDestination.
					val destinations = method.list("destinations")?.appendIds("id", "UIScreenPayoutMethod_SubtypeDestination")

					destinations?.forEach { destination ->
						destination.setString(method.string("icon"), "icon")
						list += destination
						mapDestToMethod[destination] = method
					}

					val canUserCreateDestination = method.bool("canUserCreateDestination") == true
					if (canUserCreateDestination) {
						// The add row takes the method's id as its own id and is mapped to the
						// method, so the click handler can read that method's creation settings.
						list += DataItemDynamic().apply {
							subtype = SubtypeAddDestination
							id = methodId
							setInteger(methodId, "id")
							mapDestToMethod[this] = method
						}
					}
				}
				list += DataItemSpace(sub, RealSizes.d20, 0)
			}
			list
		}

		listView.setData(request, *args)
	}

	/**
	 * Picks the currency block this screen shows out of the whole response. Returning null leaves
	 * the list empty.
	 */
	abstract fun findCurrency(data: DataResultDynamic): DataResultDynamic?

	private fun fillPayoutData(currencyDynamic: DataResultDynamic) {
		// The fields and views are updated inside postMainThread, so this can be called from the
		// list builder on whatever thread it runs.
		postMainThread {
			payoutParams.balance = currencyDynamic.getDouble(0.0, "balanceAmount")
			payoutParams.cardImageUrl = currencyDynamic.getString(null, "currencyIcon")

			// When Tests.PayoutConversion is set, the label is fixed and the ISO code in the data
			// is ignored.
			payoutParams.strCurrency = if (Tests.PayoutConversion) {
				"POINTS"
			} else {
				currencyDynamic.getString("", "currencyIsoCode")
			}

			payoutParams.cardImageUrl?.let { cardImageView.getter.setUrl(it) }

			// Builds the amount at text size 26 with its currency, then a 4-unit gap, then the
			// uppercased balance label at size 14.
			val balanceText = chars().regular().appendPriceText(
				payoutParams.balance, payoutParams.strCurrency, 26, 0xFF000000.toInt(),
				DataPriceStyle())
				.space(RealSizes.d4)
				.color(0xFF000000.toInt()).size(14).text(getStr("balance").toUpperCase(Locale.getDefault()))

			balanceTitleView.setText(balanceText)
		}
	}

	/**
	 * Fills the same payoutParams instance on every call, so a later choice overwrites an earlier
	 * one. A missing min becomes 0.0 and a missing max becomes Double.MAX_VALUE, so neither adds a
	 * limit. A missing rate becomes 1.0.
	 */
	internal fun chooseDestination(method: DataResultDynamic, destination: DataResultDynamic) {
		payoutParams.methodId = method.int_("id")
		payoutParams.methodName = method.string("name")
		payoutParams.methodMin = method.double_("min") ?: 0.0
		payoutParams.methodMax = method.double_("max") ?: Double.MAX_VALUE
		// Under Tests.PayoutConversion the commission is fixed at 0.1. Otherwise it comes from the
		// method and may be null.
		payoutParams.commission = if (Tests.PayoutConversion) {
			0.1
		} else {
			method.double_("commission")
		}
		payoutParams.strDestCurrency = method.string("destinationCurrencyIsoCode") ?: ""
		payoutParams.destinationRate = method.double_("destinationRate") ?: 1.0

		payoutParams.destinationId = destination.int_("id")
		payoutParams.cardText = destination.string("name")

		// The amount screen receives the shared payoutParams object, not a separate copy.
		toContent(UIScreenPayoutAmount(context, payoutParams))
	}
}
