/*
 * Plugs the lessons module into the core when loaded by registering itself as the ILessonsHelper
 * provider and mapping the lesson URLs to their screens. It also answers whether any lesson
 * sections exist, using a fresh request. A separate property collects the lessons flagged
 * showOnMain from the cached response of the same request.
 */
package com.session.lessons

import com.session.core.Urls
import com.session.core.api.SimpleRequestDynamic
import com.session.core.components.ICoreModuleLoader
import com.session.core.extensions.sendAsync
import com.session.core.interfaces.ILessonsHelper
import com.session.lessons.api.lessons.LessonsApi
import com.garraria.modules.Helpers
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.DataResultDynamic.DataItemDynamic

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async


class ModuleLoader : ICoreModuleLoader(), ILessonsHelper {
    override fun getName(): String = "Lessons"


    override fun onLoad() {
        super.onLoad()
        // Registering under the interface's full name lets other modules find this helper through
        // Helpers.
        Helpers.register("com.session.core.interfaces.ILessonsHelper", this)
        Urls.registerUrl("/lessons", "com.session.lessons.RunnableLessons")
        Urls.registerUrlNotOpen("/lessons/%d/test", "com.session.lessons.ui.lessons.UIScreenQuestions")
        Urls.registerUrlNotOpen("/lessons/%d/test/result", "com.session.lessons.ui.lessons.UIScreenResult")
    }



    /**
     * Runs on the main dispatcher in GlobalScope. The result is true only for an ok response with
     * a non-empty sectionList, so a failed request or a missing array gives false.
     */
    override fun isLessonsAvailable(): Deferred<Boolean> {
        return GlobalScope.async(Dispatchers.Main) {
            val result = LessonsApi.Lessons.sendAsync().await()
            val sectionList = if (result.isOk) (result.data as DataResultDynamic?)?.getArray("sectionList") else null
            sectionList != null && sectionList.length() != 0
        }
    }



    override val requestLessons: SimpleRequestDynamic
        get() = LessonsApi.Lessons

    /**
     * Reads only cached data, and the !! throws if nothing is cached yet, so the lessons request
     * must have filled the cache first. Lessons keep section order, then their order within each
     * section.
     */
    override val homeLessonsList: MutableList<DataItemDynamic> get() {
        val list = mutableListOf<DataItemDynamic>()
        val lessons = requestLessons.getCacheData()
        val sections = lessons!!.createList("id", "sectionList", LessonsApi.SubtypeSection)
        sections.forEach { section->
            val lessonList = section.createList("id", "lessonList", LessonsApi.SubtypeLessonItem)
            lessonList.forEach {lesson ->
                val showOnMain = lesson.getBoolean(false, "showOnMain")
                if (showOnMain)
                    list.add(lesson)
            }

        }
        return list
    }
}
