package com.session.core.interfaces

import android.content.Context
import android.view.View

/**
 * Помошник галереи магазинов
 */
interface IMarketGalleryHelper {
    /**
     * Создть экран Галереии (Магазинов)
     *
     * @param context Соответствует текущему контексту.
     * @param id
     * @param callback Действия
     * @return
     */
    fun createScreenMarketGallery(context: Context, id: Int, callback: (Map<String, String>) -> Unit): View
}
