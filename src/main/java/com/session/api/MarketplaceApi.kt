/*
 * Declares the marketplace HTTP requests as lazily built SimpleRequestDynamic objects, each
 * holding a URL template whose %N placeholders are filled by position from an argument array. The
 * args functions build those arrays, so each array's order must match the placeholder indices of
 * the request it feeds, not the order of the function's parameters. The search and catalogue
 * requests page with a limit of 10 and add custom list handling; the map, suggestion and
 * statistics requests use only their URL templates.
 */
package com.session.api

import com.session.core.api.LimitOffsetListColbaser
import com.session.core.api.SimpleRequestDynamic
import com.session.core.data.DataItemNoDataFix
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.IMarketplaceApi
import com.session.counters.setupNewDataFinder
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.getLastErrorStringForDomain

class MarketplaceApi : IMarketplaceApi {
    /**
     * Slots 0 to 3 feed lat, lng, category_id and gift in getNearestMarketplace.
     */
    override fun argsGetNearestMarketplace(lat:Double, lng:Double, categoryId:Int?, gift:Boolean?) = arrayOf<Any?>(
        lat,
        lng,
        categoryId,
        gift
    )

    override val getNearestMarketplace: SimpleRequestDynamic by lazy { SimpleRequestDynamic("RequestGetNearestMarketplace", "marketplace/map/nearest?lat=%0&lng=%1&category_id=%2&gift=%3") }

    override fun ArgsSuggestMarkets(user_query:String, supportCheckIn:Boolean?) = arrayOf<Any?>(
        user_query,
        supportCheckIn
    )

    /**
     * The array order is not the parameter order: categoryId, distanceKm, sortBy, lat, lng become
     * %0 to %4. The marketPlace template reads them as category_id=%0, distance_km=%1, sort_by=%2,
     * lat=%3, lng=%4, so reordering either side breaks the URL.
     */
    override fun argsMarketPlace(
        categoryId: Int?,
        lat: Double?,
        lng: Double?,
        distanceKm: Float?,
        sortBy: String?
    ) = arrayOf<Any?>(
        categoryId,
        distanceKm,
        sortBy,
        lat,
        lng,
    )

    override val getMarketplaceSearchStatistics: SimpleRequestDynamic by lazy {  SimpleRequestDynamic("MarketplaceApi_GetMarketplaceSearchStatistics", "marketplace/search/statistics?lat=%0&lng=%1", needSave = false) }

    override val getMarketplaceSearchStatisticsByCity: SimpleRequestDynamic by lazy {  SimpleRequestDynamic("MarketplaceApi_GetMarketplaceSearchStatisticsByCity", "marketplace/search/statistics/%0", 1, false) }

    /**
     * The %5 placeholder sits directly after the city_id value with no separator of its own.
     */
    override val getMarketplaceSearch: SimpleRequestDynamic by lazy { SimpleRequestDynamic("RequestMarketSearch","marketplace/search?_format=json&user_query=%0&display_currency_id=%1&lat=%2&lng=%3&city_id=%4%5", 0, listColbaser = LimitOffsetListColbaser(limit = 10)).apply {
      setArrayName("goods_list", false)
      has400fix = true

      // Builds the items keyed by "id" and tags each DataItemDynamic with this request's name as
      // subtype. If no items came back but cached data exists for these arguments, one
      // DataItemNoDataFix is added so the list is not blank. It shows the last domain error, or
      // the localized "goods_not_found" text when there is none.
      functionGetList = { list ->
          val ri = createList("id", *list)
              .onEach { if (it is DataResultDynamic.DataItemDynamic) it.subtype = name }
          if (ri.isEmpty() && getCacheData(*list) != null) ri += DataItemNoDataFix(getLastErrorStringForDomain(*list) ?: getStr("goods_not_found"))
          ri
      }
    } }

    override val suggestMarkets: SimpleRequestDynamic by lazy { SimpleRequestDynamic("RequestMarketSearchSuggestMarkets","marketplace/suggest?_format=json&city_id=3&user_query=%0&support_check_in=%1", 2, false) }
    /**
     * Placeholders are matched by index, so %1 before %0 in the query string is harmless; the
     * query still comes from slot 0 and the currency from slot 1.
     */
    override val suggestMarketsSearch: SimpleRequestDynamic by lazy { SimpleRequestDynamic("RequestMarketSearchSuggest","marketplace/suggest?_format=json&display_currency_id=%1&user_query=%0&lat=%2&lng=%3&city_id=%4&limit=10", 4, false) }
    override val marketPlace: SimpleRequestDynamic by lazy { SimpleRequestDynamic("RequestMarketPlace", "marketplace?category_id=%0&lat=%3&lng=%4&distance_km=%1&sort_by=%2", 3, true, listColbaser = LimitOffsetListColbaser(limit = 10)).apply {
        has404fix = true
        // Reads slot 0 (categoryId) as a nullable Int and looks up the store count for it; a null
        // category gives null instead of a lookup.
        setupNewDataFinder({ (it.args[0] as Int?)?.let { ICountersHelper.getStoreCount(it) } })
    } }

    override fun argsForGetMarkers(
        lowerLeftLat: Float,
        lowerLeftLng: Float,
        upperRightLat: Float,
        upperRightLng: Float,
        categoryId: Int?,
        groupingThreshold: Int?,
        forceGrouping: Boolean?,
        storeId: Int?,
        onlyToday: Boolean?,
        gift: Boolean?
    ) = arrayOf<Any?>(
        lowerLeftLat,
        lowerLeftLng,
        upperRightLat,
        upperRightLng,
        categoryId,
        groupingThreshold,
        forceGrouping,
        storeId,
        onlyToday?.let { if (it) 1 else 0 },
        gift
        )

    override val getMarkers: SimpleRequestDynamic by lazy { SimpleRequestDynamic("RequestMapsApiGetMarkers", "marketplace/map?version=v2&lower_left_lat=%0&lower_left_lng=%1&upper_right_lat=%2&upper_right_lng=%3&category_id=%4&grouping_threshold=%5&force_grouping=%6&store_id=%7&only_today=%8&gift=%9", 9, false) }
}
