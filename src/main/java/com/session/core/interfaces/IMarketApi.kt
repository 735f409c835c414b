/*
 * Declares the market API as read-only SimpleRequestDynamic properties covering stores, goods,
 * balances, history, transfers, visibilities and showcase categories. Several operations also have
 * functions that build untyped Array<Any?> argument lists from typed parameters, so callers work
 * with typed values instead of raw arrays.
 */
package com.session.core.interfaces

import com.session.core.api.SimpleRequestDynamic
import com.garraria.jsonobj.JSONObject
import java.util.ArrayList

/**
 * Маркет API (маркеты)
 */
interface IMarketApi {

    /**
     * recache is nullable and defaults to null, so leaving it out is not the same as passing
     * false; cache defaults to true.
     */
    fun ArgsGetCustomersByOrder(id: Int, recache: Boolean? = null, cache: Boolean = true): Array<Any?>

    val getCustomersByOrder: SimpleRequestDynamic

    val getGoods: SimpleRequestDynamic

    val getStore: SimpleRequestDynamic


    /**
     * Unlike the customers builder, recache here has no default, so every caller must pass it,
     * even if only null.
     */
    fun ArgsGetStoreList(recache: Boolean?): Array<Any?>

    val getStoreList: SimpleRequestDynamic

    fun getArgsForMarketStoreSettingsV2(id: Int, update: Boolean): Array<Any?>

    /**
     * Overloads the previous function by parameter list: a list of JSONObject produces a String
     * rather than an Array<Any?>, and the argument type decides which overload is called.
     */
    fun getArgsForMarketStoreSettingsV2(list: ArrayList<JSONObject>): String


    val getStoreProfile: SimpleRequestDynamic

    val postMarketStoreSettings: SimpleRequestDynamic

    val createGoods: SimpleRequestDynamic

    val updateGoods: SimpleRequestDynamic

    /**
     * Перевод данных
     *
     * @param fromStoreProfileId От Идентификатора профиля магазина. Идентификатор кошельков
     * @param toStoreProfileId Для Идентификатора профиля магазина. Идентификатор кошельков
     * @param transactionType Тип трансакции.
     * @param amount Сумма
     * @return
     */
    fun transferArgs(
        fromStoreProfileId: Int,
        toStoreProfileId: Int,
        transactionType: Int,
        amount: Double
    ): Array<Any?>

    val balances: SimpleRequestDynamic

    //history
    val historyDetails: SimpleRequestDynamic

    val historyAll: SimpleRequestDynamic

    //history
    val history: SimpleRequestDynamic

    //visibilities
    val visibilities: SimpleRequestDynamic

    //transfer
    val transfer: SimpleRequestDynamic

    //popular_goods
    val popularGoods: SimpleRequestDynamic

    ///marketplace/markets_categories_showcase/tree
    val marketShowcaseCategoriesTree: SimpleRequestDynamic

    //marketplace/markets_categories_showcase
    val marketShowcaseCategories: SimpleRequestDynamic

    /**
     * Create, edit and delete for categories are three separate requests, so each category
     * operation is chosen by property rather than by a flag.
     */
    val createCategory: SimpleRequestDynamic
    val editCategory: SimpleRequestDynamic
    val deleteCategory: SimpleRequestDynamic
}
