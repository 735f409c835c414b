package com.session.core.interfaces

import android.content.Context
import android.view.View
import com.garraria.ui.ImageTarget
import com.garraria.updater.DataResultDynamic

/**
 * Помошник маркетов
 */
interface IMarketHelper {

    /**
     * Маркет Api
     */
    val marketApi: IMarketRequests

    /**
     * Получить экран магазина
     *
     * @param context Соответствует текущему контексту.
     * @param id Идентификатор Магазина
     * @param callback callback
     *
     */
    fun createMarketScreen(context: Context, id: Int, callback: (View?) -> Unit)

    /**
     * Получить экран с Магазинами
     *
     * @param context Соответствует текущему контексту.
     * @return
     */
    fun createMarketsScreen(context: Context): View


    /**
     * Окно "Выбрать товар"
     *
     * @param context Соответствует текущему контексту.
     * @param storeId идентификатор магазина
     * @param resultCallback Действия при результате
     */
    fun pickProduct(context: Context, storeId: Int?, resultCallback: (DataResultDynamic.DataItemDynamic) -> Unit)

    /**
     * Выбрать категорию
     *
     * @param context Соответствует текущему контексту.
     * @param filterClient Фильтр доп. полей
     * @param ForPersonal Для Cтраницы
     * @param resultCallback Действия при результате
     */
    fun showMarketCategoryDialog(context: Context, filterClient: String? = null, ForPersonal: Boolean = false, resultCallback: (DataResultDynamic) -> Unit)

    /**
     * Найти друзей по магазину
     *
     * @param storeId Идентификатор магазина
     * @param resultCallback
     * @return
     */
    fun findFriendsItemByStore(storeId: Int, resultCallback: (Any) -> Unit): Any?

    /** Экран магазина */
    interface IScreenStore {
        // Mutable, so the screen can be switched between viewing and editing.
        var isEditMode: Boolean
        fun showBasket(value: Boolean)

        /** Показывать кнопку правки */
        val isEditable: Boolean get() = false
    }

    /**
     * Returns null when no photo can be produced for the item.
     */
    fun getPhoto(data: DataResultDynamic.DataItemDynamic): String?
    fun getShowcasePlaceholder(title: String): String
    fun loadShowcase(item: ImageTarget, name: String)
    fun getPhotoObjFromGoods(data: DataResultDynamic.DataItemDynamic): DataResultDynamic?

    companion object {
        // Market type ids. These are plain vals rather than const, so Java reads them through
        // getters on Companion. The value 4 is not assigned here.
        val MarketSessia = 1
        val MarketBingHan = 2
        val MarketCoffeeCell = 3
        val MarketStickers = 5

        // Currency codes are kept as plain strings, so comparisons are exact and case-sensitive.
        val CurrencySessia = "SESSIA"
        val CurrencyRub = "RUB"

        // This is const, unlike the ids above, so it is inlined and usable where compile-time
        // constants are required.
        const val SubtypeAddItem = "SubtypeAddItemRequestMarketShowcaseV2"
    }
}
