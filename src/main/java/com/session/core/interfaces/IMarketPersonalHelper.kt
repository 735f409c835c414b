package com.session.core.interfaces

import android.content.Context
import android.view.View
import com.session.core.ui.UISessionRequestRecycle
import com.garraria.updater.DataResultDynamic
import java.util.HashMap

/**
 * Помошник маркета режим Личной страницы
 */
interface IMarketPersonalHelper {

    /**
     * Список для Показа витрины
     *
     * @param list
     */
    fun setupShowcaseList(list: UISessionRequestRecycle, marketId: Int, categoryId: Int?)

    /**
     * Окно списка Магазинов
     *
     * @param context Соответствует текущему контексту.
     * @param callback Результат
     * @return
     */
    fun showMarketPersonalStoresDialog(context: Context, callback: (DataResultDynamic) -> Unit)

    /**
     * Экран Личной странице Магазина Labelrr
     *
     * @param context Соответствует текущему контексту.
     * @param id Идентификатор Магазина
     * @param results Ид. результата
     * @param params
     * @return View Окно
     */
    fun showMarketPersonalEditFolder(
        context: Context,
        id: Int,
        results: Int?,
        params: HashMap<String, Any>?
    ): View

    /**
     * Экран Личной странице Магазина Cards
     *
     * @param context Соответствует текущему контексту.
     * @param id Идентификатор Магазина
     * @param results Ид. результата
     * @param params
     * @return View Окно
     */
    fun showMarketPersonalEditCategory(
        context: Context,
        id: Int,
        results: Int?,
        params: HashMap<String, Any>?
    ): View

    /**
     * Экран Личной странице Магазина Items
     *
     * @param context Соответствует текущему контексту.
     * @param id Идентификатор Магазина
     * @param results Ид. результата
     * @param params
     * @return View Окно
     */
    fun showMarketPersonalEditGoods(
        context: Context,
        id: Int,
        results: Int?,
        params: HashMap<String, Any>?
    ): View
}
