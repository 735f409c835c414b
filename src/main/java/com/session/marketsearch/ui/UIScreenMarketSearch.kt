/*
 * Drives a market search screen that shows one of four things: recent and popular queries, live
 * suggestions while typing, full search results after a submit, or a city picker. Every trigger
 * goes through requestData, which fills missing arguments from the last* fields, records submitted
 * queries in history and hashes the result. If the hash is new, it runs or schedules a single
 * onRequest call. onRequest picks a branch from what is still missing (coordinates, header,
 * currency, city), and several branches fetch that piece and call requestData again. State is
 * shared through the last* fields and the companion storages, which persist across instances.
 */
package com.session.marketsearch.ui

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.widget.RelativeLayout
import com.session.core.Urls
import com.session.core.runUrl
import com.session.core.api.SimpleRequestDynamic
import com.session.core.api.requestProfile
import com.session.core.components.resetRequest
import com.session.core.components.setRequest
import com.session.core.data.DataItemNoDataFix
import com.session.core.data.DataResultCities
import com.session.core.extensions.Args
import com.session.core.extensions.click
import com.session.core.extensions.getCurrencyCode
import com.session.core.extensions.notEmpty
import com.session.core.extensions.searchCurrency
import com.session.core.extensions.str
import com.session.core.interfaces.IScreenSearch
import com.session.core.interfaces.api
import com.session.core.interfaces.coreUi
import com.session.core.interfaces.maps
import com.session.core.toContent
import com.session.core.ui.UIEditor
import com.session.core.ui.UISpinner
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.IKeyboardCloserExcludeView
import com.session.core.ui.shell.IconPlacement
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.closeKeyboard
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.isKeyboardOpen
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.Language
import com.garraria.ArgumentHasher
import com.garraria.CharsStyler
import com.garraria.RealSizes
import com.garraria.recycle.DataItemSpace
import com.garraria.setting.SettingHelper
import com.garraria.setting.saveIfNotEqual
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer
import com.garraria.updater.Request
import com.garraria.updater.dynamic
import com.garraria.updater.int
import com.garraria.updater.list
import com.garraria.updater.string
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

class UIScreenMarketSearch(context: Context) : BaseScreen(context), IScreenSearch, IKeyboardCloserExcludeView {

	/**
	 * Hash of the last accepted argument set: requestData stops on an equal hash, and onRequest
	 * drops any runnable whose hash is no longer current; setting it to null lets identical
	 * arguments run again.
	 */
	private var lastHash: Int? = null
	/**
	 * The pending runnable is removed from the handler before a new one is posted, so only the
	 * newest delayed request survives.
	 */
	private var lastJob: Runnable? = null
	private var lastLat: Double? = null
	private var lastLon: Double? = null
	private var lastQuery: String? = null

	private val listView = getUIRecycle(this).apply {
		isEnabled = false
		animationDuration = 150
		// A market search row opens that product in its shop, and other items with an id open the
		// shop. Items without an id, history entries and plain strings instead produce a query
		// text.
		setOnItemClick { _, _, item ->
			val queryToStartSearch: String? = when (item) {
				is DataResultDynamic.DataItemDynamic -> {
					val id = item.getInteger(null, "id")
					if (item.subtype == api.marketplaceApi.getMarketplaceSearch.name) {
						val storeId = item.getInteger(null, "store_id")
						if (storeId != null) {
							Urls.runAnyUrl(context, "/shop/$storeId/good/$id")
						}
						// A product row without store_id does nothing but still yields null, so no
						// search starts.
						null
					} else if (id != null) {
						runUrl("/shop/$id")
						null
					} else item.getString(null, "value")
				}
				is DataItemSearchHistory -> item.clickedElement
				is String -> item
				else -> null
			}
			// Starts a final (non-suggest) search, which also puts the text into history, copies
			// it into the search field and closes the keyboard.
			if (queryToStartSearch != null) {
				requestData(queryToStartSearch, suggesterState = false)
				searchNavShell()?.componentSearch?.setupFilterText(queryToStartSearch)

				closeKeyboard()
			}

		}
	}

	/**
	 * Tracks whether filters differ from defaults; the filter icon stores its id, and onRequest
	 * rebuilds the icons when the value flips.
	 */
	private val storageHasFilter = SettingHelper.Storage("UIScreenMarketSearch_HasFilter", false).apply { setNoSavingStorage() }
	/**
	 * Filters count as active only when these settings hash differently from defaultSettings.
	 */
	private var lastSettings = defaultSettings.deepCopy()
	private var lastCurrencyId: Int? = storageCurrencyId.get()
	private var lastSuggesterState: Boolean = true
	private var lastIsLocationRequest: Boolean = true
	/**
	 * With no stored city, the city from the cached profile is used.
	 */
	private var lastCity: DataResultCities.DataCity? =
			storageCity.get() ?: requestProfile.getCacheData()?.city
	private var lastHeaderObject: DataResultDynamic? = storageHeader.get()
	private val requestSuggest = api.marketplaceApi.suggestMarketsSearch
	private val requestSearch = api.marketplaceApi.getMarketplaceSearch

	init {
		setBackgroundColor(Color.WHITE)
	}

	// -7182620 is the accent font color
	private val strLastSearch: CharSequence = CharsStyler.simple("search_history".str, 16, -7182620)
	private val strAnotherSearch: CharSequence = CharsStyler.simple("search_popular".str, 16, -7182620)

	override fun getInAppUrl(): String
		= "/shop/search"

	override fun getTitle(): String
		= ""

	override val searchFieldPlacehoder: String
		get() = "screen_market_search_hint".str

	override fun isExcluded(): Boolean = true

	/**
	 * Submitting forces a final search; typing keeps the current mode, and fast decides whether
	 * the 500 ms delay applies.
	 */
	override fun setSearchQuery(handler: Handler, query: String?, isSubmit: Boolean, fast: Boolean) {
		requestData(query, suggesterState = if (isSubmit) false else lastSuggesterState, fast = fast)
	}

	override fun getIcons(): ArrayList<DataShellIcon>
		 {
			// The filter icon opens the filter screen only once a header is known; its callback
			// keeps the current query and replaces city, currency and settings.
			return storageHasFilter.let {
				arrayListOf(DataShellIcon("ic_friends_filters_svg") {
					lastHeaderObject?.let { header ->
						toContent(
							UIScreenMarketSearchFilters(
								context, lastQuery
									?: "screen_market_search_filters_title".str, lastCurrencyId, lastCity, lastSettings, header
							) { currencyId, city, newSettings ->
								requestData(city = city, currencyId = currencyId, settings = newSettings)
							}
						)
					}
				}.apply {
					storageId = it.id
					placement = IconPlacement.Search
					pointTopOffset = RealSizes.d16
				})
			}
		}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		// Because lastHash starts as null, the first call after attach is never dropped as a
		// duplicate.
		requestData()
	}

	override fun onKeyboardChanged() {
		super.onKeyboardChanged()
		// Opening the keyboard switches back to suggestions.
		if (isKeyboardOpen()) {
			requestData(suggesterState = true)
		}
	}

	override fun handle(requestIndex: Int, data: Any?) {
		super.handle(requestIndex, data)
		// After a successful full search, its header (or the previous one if absent) is fed back
		// so the filter screen sees the latest options.
		if (requestSearch.hasOKEvent(requestIndex)) {
			val header: DataResultDynamic? = requestSearch.getCacheData()?.dynamic("header")
			requestData(header = header ?: lastHeaderObject)
		}
	}

	private fun requestData(
		query: String? = lastQuery, lat: Double? = lastLat, lon: Double? = lastLon,
		city: DataResultCities.DataCity? = lastCity,
		currencyId: Int? = lastCurrencyId,
		suggesterState: Boolean = lastSuggesterState,
		header: DataResultDynamic? = lastHeaderObject,
		settings: DataResultDynamic = lastSettings,
		isLocationRequest: Boolean = lastIsLocationRequest,
		fast: Boolean = true
	) {
		// Blank or whitespace-only text becomes null, which selects the history/popular view.
		var queryForRequest = query?.trim()?.notEmpty()

		val savedQueries = savedSearchQueries.get()

		// a final (non-suggest) query goes to the top of the history, which keeps at most 8 entries
		if (!suggesterState && queryForRequest != null) {
			// Example: history [a, b, c] with query b becomes [b, a, c]; a ninth distinct query
			// pushes out the oldest.
			savedQueries.run {
				remove(queryForRequest)
				add(0, queryForRequest!!)
				while (size > 8) removeAt(lastIndex)
			}
			savedSearchQueries.save()
		}

		// These keys are stripped before hashing and storing, so they never affect deduplication.
		header?.run {
			remove("params")
			remove("numFound")
		}

		val hasFiltersCurrent = defaultSettings.hashCode() != settings.hashCode()
		var suggesterStateForRequest = suggesterState

		// With active filters and no text, an empty-string full search runs, so filtered results
		// replace the history view.
		if (hasFiltersCurrent && queryForRequest == null) {
			queryForRequest = ""
			suggesterStateForRequest = false
		}

		// History is part of the hash, so a changed history also counts as a new request.
		val newHash = ArgumentHasher.Get(
			queryForRequest, lat, lon, city, currencyId, suggesterStateForRequest,
			header, settings, isLocationRequest, savedQueries
		)

		// nothing changed since the last request
		if (lastHash == newHash) return

		lastQuery = queryForRequest
		lastLat = lat
		lastLon = lon
		lastCity = city
		lastSuggesterState = suggesterStateForRequest
		lastCurrencyId = currencyId
		lastHeaderObject = header
		lastSettings = settings
		lastIsLocationRequest = isLocationRequest

		// State is kept even when the view has no handler, but lastHash is set only once a handler
		// exists, so the next attach retries the same arguments.
		val handler = getHandler() ?: return
		lastHash = newHash

		storageHeader.saveIfNotEqual(header)
		storageCurrencyId.saveIfNotEqual(currencyId)
		storageCity.saveIfNotEqual(city)

		lastJob?.run { handler.removeCallbacks(this) }
		val runRequest = Runnable {
			onRequest(newHash, isLocationRequest = isLocationRequest, lat = lat, lon = lon,
					city = city, currencyId = currencyId, query = queryForRequest,
					suggesterState = suggesterStateForRequest,
					settingsFilters = settings, hasFiltersCurrent = hasFiltersCurrent,
					savedQueries = savedQueries)
		}
		lastJob = runRequest

		// Example: typing "sho" with fast = false waits 500 ms; a further keystroke cancels that
		// runnable and posts a new one.
		if (fast || queryForRequest == null) runRequest.run() else handler.postDelayed(runRequest, 500L)

	}

	private fun onRequest(
		newHash: Int, isLocationRequest: Boolean, lat: Double?, lon: Double?,
		city: DataResultCities.DataCity?, currencyId: Int?, query: String?,
		suggesterState: Boolean, settingsFilters: DataResultDynamic, hasFiltersCurrent: Boolean,
		savedQueries: ArrayList<String>
	) {
		// a newer request has replaced this one
		if (lastHash != newHash) return

		// Branches are checked in order: location wanted but unknown, then location or city with a
		// currency, then currency lookup, and otherwise the city picker.
		when {
			isLocationRequest && (lat == null || lon == null) -> {
				listView.isEnabled = false
				resetRequest()
				listView.resetData()
				launch {
					val coordinates = maps.getMyLocationAsync(context, "allow_location_for_sorting".str).await()
					// Without coordinates (for instance when location is refused), the screen
					// falls back to city mode.
					if (coordinates != null) {
						requestData(lat = coordinates.latitude, lon = coordinates.longitude)
					} else {
						requestData(isLocationRequest = false)
					}
				}
			}

			isLocationRequest || city != null -> if (currencyId != null) {
				// Without a header, an empty search runs only to obtain one; its callback
				// re-enters requestData with that header while the list stays disabled.
				if (lastHeaderObject == null) {
					listView.isEnabled = false
					listView.resetData()
					setRequest(requestSearch, requestSearch.getUpdateArgs(
							"", currencyId, lat, lon, city?.id, SimpleRequestDynamic.AsIsArg("")) as Array<out Any>) { searchResult ->
						requestData(header = searchResult.dynamic("header"))
					}.setTransparentProgress()
				} else if (query == null) {
					listView.isEnabled = true
					resetRequest()

					// Statistics are requested by coordinates in location mode and by city id
					// otherwise.
					val request: SimpleRequestDynamic = if (isLocationRequest) {
						api.marketplaceApi.getMarketplaceSearchStatistics
					} else {
						api.marketplaceApi.getMarketplaceSearchStatisticsByCity
					}

					// History comes first as a copy, then the popular queries read from the
					// response's items array; either section is omitted when empty.
					listView.setCustomGetListFunction { _, args ->
						val list = arrayListOf<Any>()
						if (savedQueries.isNotEmpty()) {
							list.add(DataItemSpace(RealSizes.d10))
							list.add(strLastSearch)
							list.add(DataItemSearchHistory(ArrayList(savedQueries)))
						}

						val savedDataRootDynamic = request.getCacheData(*args)
						val array = savedDataRootDynamic?.getJSONArray(null, "items")

						if (array != null) {
							// This shadows the outer history list and holds only the popular
							// strings.
							val savedQueries = arrayListOf<String>()
							for (i in 0 until array.length()) {
								savedQueries.add(array.getString(i))
							}

							if (savedQueries.isNotEmpty()) {
								list.add(DataItemSpace(RealSizes.d5))
								list.add(strAnotherSearch)
								list.add(DataItemSearchHistory(savedQueries))
							}
						}

						return@setCustomGetListFunction list
					}

					if (isLocationRequest) {
						listView.setData(request, lat, lon)
					} else {
						listView.setData(request, city?.id)
					}
				} else if (suggesterState) {
					listView.isEnabled = true
					resetRequest()
					// The same Args feed both setData and the cache lookup, so the lookup reads
					// the data just loaded.
					val args = Args(query, null, lat, lon, city?.id)
					listView.setCustomGetListFunction { _, _ ->
						val list = arrayListOf<Any>()
						requestSuggest.getCacheData(*args)?.getItemsArray(
							"value", "MarketSearchApiSubtypeSingleTextBlack", false, "facet_fields", "name",
							"{index}"
						)?.also { arr ->
							arr.forEach {
								// Suggestions carrying an id are rendered as markets, and a click
								// on them opens the shop through the id branch.
								if (it.getInteger(null, "id") != null) it.subtype = "MarketSearchApiSubtypeSingleTextBlackMarket"
							}
							// An empty array shows a "nothing found" row, while a missing response
							// leaves the list empty.
							if (arr.isEmpty()) list.add(

								DataItemNoDataFix(
									"nothing_found".str
								)
							) else list.addAll(arr)
						}
						return@setCustomGetListFunction list
					}
					listView.setData(requestSuggest, *args)

				} else {
					listView.isEnabled = true
					resetRequest()
					// Each settings key becomes "&key=value" and is passed as is, e.g. the
					// defaults give "&sort_field=default".
					val body = settingsFilters.bodyJson.run {
						keySet().joinToString(separator = "") {
							"&$it=${get(it)}"
						}
					}
					requestSearch.clearMemoryCache()
					// The list's tag carries the code of the chosen currency.
					listView.tag = searchCurrency(currencyId)?.getCurrencyCode()
					listView.setCustomGetListFunction { _, args ->
						requestSearch.getList(*args)
					}
					listView.setData(
							requestSearch, query, currencyId,
							lat, lon, city?.id, SimpleRequestDynamic.AsIsArg(body)
					)
				}
			} else {
				listView.isEnabled = false
				listView.resetData()
				// The currency is taken from the default of the profile's country (or its city's
				// country, or its first phone's country, else id 1). Failing that, the EUR entry
				// in the cached currency dictionary is used.
				setRequest(
						api.dictionaryApi.requestCountries, Request.Args(Language.code())
				) { countries ->
					val countryId = requestProfile.getCacheData()?.let {
						it.country?.id ?: it.city?.country?.id
						?: it.user_phones?.getOrNull(0)?.country_id
					} ?: 1
					val currencyId =
							countries.countries.find { it.id == countryId }?.default_currency?.currencyId
							?: api.dictionaryApi.currencyDictionary.getCacheData()?.list("items")?.firstNotNullOfOrNull {
								if (it.string("iso") == "EUR") it.int("id") else null
							}
					if (currencyId == null) {
						// With no currency found, the hash is cleared so a later identical call is
						// not skipped.
						lastHash = null
					} else {
						requestData(currencyId = currencyId)
					}
				}.setTransparentProgress()
			}
			else -> {
				listView.isEnabled = false
				listView.resetData()
				resetRequest()

				// The city picker callback reaches the screen only through this weak reference.
				val weakThis = WeakReference(this@UIScreenMarketSearch)

				listView.adapter = arrayListOf<Any>(
					RelativeLayout(context).apply {
						addView(UISpinner(context).apply {
							setupTheme(UIEditor.Theme.BLACK)
							setHintText("city".str)
							click {
								coreUi.selectCity(context) {
									weakThis.get()?.requestData(city = it)
								}
							}
						}, LPR.createMW().margins(RealSizes.d16, RealSizes.d30, RealSizes.d16).get())
					}
				)
			}
		}

		// The flag is saved, and the icons rebuilt, only when the filter state changes.
		if (storageHasFilter.get() != hasFiltersCurrent) {
			storageHasFilter.save(hasFiltersCurrent)
			searchNavShell()?.setupIcons()
		}
	}

	companion object {

		/**
		 * Registers the row views for the subtypes that the suggestion and search branches assign.
		 */
		init {
			ListVisualizer.Register("MarketSearchApiSubtypeSingleTextBlack") { UIItemSingleTextBlack(it) }
			ListVisualizer.Register("MarketSearchApiSubtypeSingleTextBlackMarket") { UIItemSingleTextBlackMarket(it) }
			ListVisualizer.Register(api.marketplaceApi.getMarketplaceSearch.name) { UIItemSearchRow(it) }
		}

		private val storageCurrencyId = SettingHelper.Storage.Create<Int>("BaseUIScreenMarketSearchSuggest_storageCurrencyId", null)
		private val storageHeader = SettingHelper.Storage.Create<DataResultDynamic>("BaseUIScreenMarketSearchSuggest_header2", null)
		private val storageCity = SettingHelper.Storage.Create<DataResultCities.DataCity>("BaseUIScreenMarketSearchSuggest_storageCity")

		private val savedSearchQueries: SettingHelper.Storage<ArrayList<String>> =
				SettingHelper.Storage.Create("UIScreenMarketSearchStep1Queries", ArrayList())
		/**
		 * Baseline settings; any settings that hash differently count as active filters.
		 */
		internal val defaultSettings = DataResultDynamic().apply { setString("default", "sort_field") }
	}
}
