package com.session.core.interfaces

import com.session.core.api.SimpleRequestDynamic
import com.garraria.updater.DataResultDynamic
import kotlinx.coroutines.u0

interface ILessonsHelper {

    fun isLessonsAvailable(): u0<Boolean>
    val requestLessons: SimpleRequestDynamic
    val homeLessonsList: List<DataResultDynamic.DataItemDynamic>
}
