package com.session.core.interfaces

import android.content.Context
import android.graphics.Point
import android.location.Location
import com.session.core.extensions.getStr
import com.session.core.ui.shell.nav.BaseScreen
import com.garraria.updater.DataResultDynamic
import kotlinx.coroutines.Deferred

/**
 * Помошник картами
 */
interface IMapsHelper {

    /**
     * Статическую карта (изображение)
     *
     * @param latitude Широта.
     * @param longitude Долгота.
     * @param size Размеры изображения.
     * @param zoom Зум.
     * @return Url изображения
     */
    fun getStaticMapUrl(
        latitude: Double,
        longitude: Double,
        size: Point = Point(640, 480),
        zoom: Int = 16
    ): String

    /**
     * Статическую карта (изображение)
     *
     * @param data Данные карты
     * @return Url изображения
     */
    fun getStaticMapUrl(data: DataResultDynamic): String?

    /**
     * Статическую карта (изображение)
     * (для карточки)
     *
     * @param latitude Широта.
     * @param longitude Долгота.
     * @param size Размеры изображения.
     * @return Url изображения
     */
    fun getStaticMapUrlForShopCard(
        latitude: Double,
        longitude: Double,
        size: Point
    ): String

    /**
     * Получить текущее местоположение асинхронно
     *
     * @param context Соответствует текущему контексту.
     * @param defaultMessage Сообщение при отказе в доступе к местоположению
     * @return Местоположение
     */
    fun getMyLocationAsync(context: Context, defaultMessage: String? = getStr("location_access_denied_popup_message")
    ): Deferred<Location?>

    /**
     * Включено ли определение местоположения
     *
     * @return
     */
    val isLocationEnabled: Boolean

    /**
     * Получение экрана карты Маркетов (поиск, ...)
     *
     * @param context Соответствует текущему контексту.
     * @return
     */
    fun getStoreMapNearScreen(context: Context): BaseScreen

    /**
     * В карту маркетов
     *
     * @param context Соответствует текущему контексту.
     * @param id Идентифиактор магазина
     * @param location Местоположение
     */
    fun toStoreMapNearScreen(
        context: Context,
        id: Int?,
        location: Pair<Double, Double>?
    )

    /**
     * В карту маркетов
     *
     * @param context Соответствует текущему контексту.
     * @param data Данные
     */
    fun toStoreMapScreen(
        context: Context,
        data: DataResultDynamic
    )

    /**
     * Окно с картой маркетов
     */
    interface IScreenMapsMarketsNear {

        /**
         * Последнее расположение
         *
         * @return Кооринаты
         */
        val lastLocation: Pair<Double, Double>?

        /**
         * Получить дистанцию
         *
         * @param data Данные визитки
         * @return
         */
        fun getDistanceTo(data: DataResultDynamic): Double?

        /**
         * Получить навигацию до маркета
         *
         * @param id Идентификатор маркета
         * @param backStackAdd В стэк
         * @return Успех выполнения
         */
        fun getDirectionsById(
            id: Int,
            backStackAdd: Boolean = true
        ): Boolean
    }
}
