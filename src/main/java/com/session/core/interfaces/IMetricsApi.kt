/*
 * Declares the metrics action request with builders for one action or a batch.
 */
package com.session.core.interfaces

import com.session.core.api.SimpleRequestDynamic
import com.garraria.updater.DataResultDynamic

interface IMetricsApi {
    /**
     * Activity тип запроса/события, экрана, кнопки
     * StringId
     * AdvertisementId
     * OwnerWallId
     *
     */
    fun argsAction(activity: String, stringId: String, advertisementId: String, ownerWallId: String): Array<Any?>

    /**
     * action/
     */
    val action: SimpleRequestDynamic

    /**
     * Batch form: takes DataResultDynamic items instead of four strings per action.
     */
    fun argsActionList(list: List<DataResultDynamic>): Array<Any?>
}
