/*
 * Pairs argument builders with rating, stores and top-list requests. Each args function returns an
 * Array<Any?> meant for the request next to it.
 */
package com.session.core.interfaces

import com.session.core.api.SimpleRequestDynamic

interface IRatingSessiaApi {

    fun argsRatingList(offset: Int?, limit: Int?, root: Int?): Array<Any?>

    val ratingList: SimpleRequestDynamic

    fun argsStoresList(offset: Int?, limit: Int?, root: Int?): Array<Any?>

    val storesList: SimpleRequestDynamic

    /**
     * Unlike the other builders, mode, offset and limit are required here; only the two date
     * filters are nullable.
     */
    fun argsTopList(
        mode: Int,
        offset: Int,
        limit: Int,
        filterMinDate: Int?,
        filterMaxDate: Int?,
    ): Array<Any?>

    val topList: SimpleRequestDynamic

    val rating: SimpleRequestDynamic

    val ratingTypeSum: SimpleRequestDynamic

    val ratingHistory: SimpleRequestDynamic
}
