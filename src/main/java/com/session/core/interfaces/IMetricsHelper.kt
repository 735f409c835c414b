package com.session.core.interfaces

import android.view.View

/**
 * Метрика
 */
interface IMetricsHelper {

    /**
     * Дополнить метки и сохранить
     *
     * @param values Динамичные метки
     * @param activity Контекст (тип запрос, экрана, кнопки)
     * @param advertisementId Идентификатор Обьявления
     * @param ownerWallId Идентификатор
     */
    fun logAction(
        activity: String,
        values: String,
        advertisementId: String? = null,
        ownerWallId: String? = null
    )

    /**
     * Сохранить список
     */
    fun saveActionList()

    /**
     * Взять метки из компонента и отправить
     *
     * @param parent Компонент метками
     */
    fun sendTracking(parent: View)
}
