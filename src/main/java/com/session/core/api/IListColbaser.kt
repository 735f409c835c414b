package com.session.core.api

import com.garraria.setting.SettingHelper
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

/**
 * Интерфейс для списков с подтягиванием данных и пагинацией.
 * Также поддерживает простые запросы.
 */
abstract class IListColbaser {

    /**
     * Must be assigned before it is first read; earlier access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var request: SimpleRequestDynamic

    /**
     * Перегружаемый getUrl - по умолчанию возвращает url без изменений
     */
    open fun getUrl(url: String, vararg args: Any?): String {
        // By default the url is used as given, and args are ignored.
        return url
    }

    /**
     * Перегружаемый getContainer - по умолчанию возвращает переданный контейнер
     */
    open fun getContainer(container: String?, vararg args: Any?): Any? {
        // The container is passed through unchanged, so null stays null.
        return container
    }

    /**
     * Does nothing by default; override to react to a successful response.
     */
    open fun onSuccess(result: Request.Response<DataResultDynamic>) {

    }

    /**
     * Возвращает флаг того, что запросы одного и того же источника могут подтягивать "предыдущие" данные
     */
    open fun hasMore(vararg args: Any?): Boolean {
        // By default there is no paging, so there is never more data to load.
        return false
    }

    /**
     * Подготовливает хранилище для сохранения
     *
     * @param storage хранилище для подготовки
     * @param args  аргументы запроса
     */
    open fun setupStorage(storage: SettingHelper.Storage<DataResultDynamic>, vararg args: Any?) {}

    /**
     * Возвращает аргументы, подтягивающие данные вниз/вверх
     */
    open fun getDownUpdateArgs(vararg args: Any?): Array<Any?> = arrayOf(*args)

    /**
     * Возвращает аргументы, обновляющие данные
     */
    open fun getUpdateArgs(vararg args: Any?): Array<Any?> = arrayOf(*args)

    /**
     * Обработка результата запроса, по умолчанию возвращает его без изменений
     *
     * @param data результат
     * @param args аргументы, по которым был вызван запрос
     * @return обработанный результат
     */
    open fun sendSync(data: DataResultDynamic, vararg args: Any?): DataResultDynamic = data

    /**
     * По умолчанию берет за основу ответ сервера
     *
     * @param oldData старые данные
     * @param r       ответ сервера
     * @return смерженные данные
     */
    open fun onMerge(oldData: DataResultDynamic, r: Request.Response<DataResultDynamic>): DataResultDynamic = r.data

    open fun trimMemoryIfNeed(vararg args: Any?) {

    }
}
