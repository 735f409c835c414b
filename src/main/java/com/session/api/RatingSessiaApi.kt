/*
 * Builds the rating-sessia endpoint requests for IRatingSessiaApi, each created on first access
 * through lazy and then reused. The args functions pack their parameters into arrays in the same
 * order as the numbered %N placeholders in the matching URL templates: argsRatingList feeds
 * ratingList, argsStoresList feeds storesList and argsTopList feeds topList. Each templated
 * request gets a count equal to its number of placeholders.
 */
package com.session.api

import com.session.core.api.LimitOffsetListColbaser
import com.session.core.api.SimpleRequestDynamic
import com.session.core.extensions.Args
import com.session.core.interfaces.IRatingSessiaApi
import com.session.counters.setupAfterRequestUpdateCounters

class RatingSessiaApi: IRatingSessiaApi {

    /**
     * Element order matters: userId fills %0 (user_id), companyId fills %1 and storeId fills %2,
     * and ratingList's counter condition reads index 0.
     */
    override fun argsRatingList(userId: Int?, companyId: Int?, storeId: Int?) = arrayOf<Any?>(userId, companyId, storeId)

    override fun argsStoresList(userId: Int?, companyId: Int?, storeId: Int?) =  arrayOf<Any?>(userId, companyId, storeId)

    /**
     * For example, rType=1, rState=2 and rPeriod=3 fill the path as top/1/2/3, then userId and
     * objectId fill %3 and %4 in the query.
     */
    override fun argsTopList(rType: Int, rState: Int, rPeriod: Int, userId: Int?, objectId: Int?) = arrayOf<Any?>(rType, rState, rPeriod, userId, objectId)


    override val rating by lazy {
        SimpleRequestDynamic(
            "RatingSessiaApi_Rating",
            "users/rating-sessia",
            hasToken = true
        ).apply {
            setArrayName("rating", true)
        }
    }


    /**
     * Takes one argument for type=%0 and pages its items list through LimitOffsetListColbaser.
     */
    override val ratingHistory by lazy {
        SimpleRequestDynamic(
            "RatingSessiaApi_RatingHistory",
            "users/rating-sessia/history?type=%0",
            1,
            hasToken = true, listColbaser = LimitOffsetListColbaser()
        ).apply {
            setArrayName("items", true)
        }
    }


    override val ratingList by lazy {
        SimpleRequestDynamic(
            "RatingSessiaApi_RatingList",
            "users/rating-sessia/list?version=v2&user_id=%0&company_id=%1&store_id=%2",
            3,
            hasToken = true
        ).apply {
            has404fix = true
            setArrayName("items", true)
            // Counters are refreshed only for requests without an explicit user id
            setupAfterRequestUpdateCounters("rating_count") { it.args[0] == null }
        }
    }


    override val topList by lazy {
        SimpleRequestDynamic(
            "RatingSessiaApi_RatingList",
            "users/rating-sessia/top/%0/%1/%2?user_id=%3&object_id=%4",
            5,
            hasToken = true
        ).apply {
            has404fix = true
            setArrayName("top", false)
        }
    }



    override val ratingTypeSum by lazy {
        SimpleRequestDynamic(
            "RatingSessiaApi_TypeSum",
            "users/rating-sessia/type-sum",
            hasToken = true
        )
    }


    override val storesList by lazy {
        SimpleRequestDynamic(
            "RatingSessiaApi_StoreList",
            "users/rating-sessia/stores?user_id=%0&company_id=%1&store_id=%2",
            3,
            hasToken = true
        ).apply {
            has404fix = true
            setArrayName("items", true)
        }
    }



}
