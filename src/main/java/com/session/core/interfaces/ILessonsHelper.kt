/*
 * Exposes lessons availability as a Deferred<Boolean> to await, along with the lessons request and
 * the home list items.
 */
package com.session.core.interfaces

import com.session.core.api.SimpleRequestDynamic
import com.garraria.updater.DataResultDynamic
import kotlinx.coroutines.Deferred

interface ILessonsHelper {

    fun isLessonsAvailable(): Deferred<Boolean>
    val requestLessons: SimpleRequestDynamic
    val homeLessonsList: List<DataResultDynamic.DataItemDynamic>
}
