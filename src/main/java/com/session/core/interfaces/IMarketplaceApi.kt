/*
 * Declares marketplace suggest, search, statistics, marker and nearest-market requests as
 * SimpleRequestDynamic properties. Builder functions turn typed, mostly optional parameters into
 * Array<Any?> argument lists.
 */
package com.session.core.interfaces

import com.session.core.api.SimpleRequestDynamic

/**
 * Маркет площадка API
 */
interface IMarketplaceApi {

    /**
     * typeExect is nullable but has no default, so callers must always pass it explicitly, even
     * when it is null.
     */
    fun ArgsSuggestMarkets(search: String, typeExect: Boolean?): Array<Any?>

    /**
     * /marketplace/search_markets/suggest
     */
    val suggestMarkets: SimpleRequestDynamic

    /**
     * /marketplace/search_markets/suggest/{search}
     */
    val suggestMarketsSearch: SimpleRequestDynamic

    val getMarketplaceSearch: SimpleRequestDynamic

    //marketplace/search/markets/by_city/statistics/
    val getMarketplaceSearchStatisticsByCity: SimpleRequestDynamic

    //marketplace/search/markets_categories_showcase/statistics/
    val getMarketplaceSearchStatistics: SimpleRequestDynamic

    /**
     * Only marketid must be given, and it may be null; coordinates, radius and onlyShowCase
     * default to null, so a call such as argsMarketPlace(7) leaves all four unset.
     */
    fun argsMarketPlace(
        marketid: Int?,
        latitude: Double? = null,
        longitude: Double? = null,
        radius: Float? = null,
        onlyShowCase: String? = null
    ): Array<Any?>

    //    marketplace/markets/new/
    val marketPlace: SimpleRequestDynamic

//    marketplace/markers
    fun argsForGetMarkers(
        latitude: Float, longitude: Float, latitude_span: Float, longitude_span: Float,

        /** От менее к более  */
        min_sessia_rank_value: Int? = null,
        /** От менее к более  */
        max_sessia_rank_value: Int? = null,

        sort_by_distance: Boolean? = null, limitParam: Int? = null, isOpen24: Boolean? = null, isDelivery: Boolean? = null
    ): Array<Any?>
    /**
     * The marker builder above takes Float coordinates plus required latitude and longitude spans,
     * while the other builders here take Double. Values moved between them need converting; rank
     * bounds, sorting, limit and the open-24 and delivery filters are optional and default to
     * null.
     */
    val getMarkers: SimpleRequestDynamic

    /**
     * Latitude and longitude are required Doubles; limit and withLastOrder default to null when
     * omitted.
     */
    fun argsGetNearestMarketplace(
        latitude: Double,
        longitude: Double,
        limit: Int? = null,
        withLastOrder: Boolean? = null
    ): Array<Any?>
    // marketplace/nearest
    val getNearestMarketplace: SimpleRequestDynamic
}
