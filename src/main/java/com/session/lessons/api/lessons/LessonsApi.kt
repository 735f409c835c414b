/*
 * Declares the lesson server requests and turns their cached JSON into flat lists of display
 * items. The first lessons request rewrites each successful response before returning it, setting
 * blocked, passed and current flags on each section from its lessons. Its list builder then reads
 * those flags to choose which section titles, spacers, lessons and level headers appear. The V2
 * request builds a topic view: an optional header, folders grouped into pairs, big titles, and
 * lessons typed by availability. Each init block sets up a request declared just above it, and
 * Kotlin runs object initializers in order, so every request exists before its setup runs.
 */
package com.session.lessons.api.lessons

import com.session.core.api.IListColbaser
import com.session.core.api.SimpleRequestDynamic
import com.session.core.data.DataItemBigTitle
import com.session.core.data.DataItemNoDataFix
import com.session.core.data.DataItemTitleCenter
import com.session.core.extensions.getStr
import com.session.core.extensions.json
import com.session.core.utils.Tests
import com.session.lessons.ui.UIItemHomeLesson
import com.session.lessons.ui.lessons.UIItemLesson
import com.session.lessons.ui.lessons.UIItemSection
import com.session.lessons.ui.lessons2.DataFolderHeader
import com.session.lessons.ui.lessons2.DataFolderPair
import com.garraria.CharsStyler
import com.garraria.Q
import com.garraria.RealSizes
import com.garraria.jsonobj.JSONArray
import com.garraria.jsonobj.JSONException
import com.garraria.jsonobj.JSONObject
import com.garraria.recycle.DataItemSpace
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.ListVisualizer
import java.util.Locale

object LessonsApi {

    const val SubtypeSection: String = "RequestLessonsSubtypeSection"
    const val SubtypeLesson: String = "RequestLessonsSubtypeLesson"
    const val SubtypeLessonItem = "UIScreenHomeSubtypeLessonItem"
    const val isFinished: String = "isFinished"
    const val isPassed: String = "isPassed"
    const val rightAnswerCount: String = "countCorrectAnswers"

    /**
     * Registers the visualizers of the Subtype constants above.
     */
    init {
        ListVisualizer.Register(SubtypeSection) { UIItemSection(it) }
        ListVisualizer.Register(SubtypeLesson) { UIItemLesson(it) }
        ListVisualizer.Register(SubtypeLessonItem) { UIItemHomeLesson(it) }
    }

    @JvmField
    val Lessons = SimpleRequestDynamic(
        "RequestLessons",
        "lessons",
        needSave = true,
        listColbaser = object : IListColbaser() {
            // Wraps the base send and rewrites only a non-null result with an OK HTTP status; any
            // other result is returned unchanged.
            override fun sendSync(data: DataResultDynamic, vararg args: Any?): DataResultDynamic {
                val result = super.sendSync(data, *args)
                if (result != null && result.isHttpOk) {
                    val map = HashMap<String, Any?>()
                    map.put("block", false)
                    result.itterate(
                        "sectionList",
                        { itemResult, index ->
                            itemResult.setBoolean(true, "isBlocked") // пока будут блочиться все, пока не пропишется последний финишнутый
                            itemResult.setBoolean(false, "isCurrent")
                            itemResult.setBoolean(true, "isPassed") // пока будут все финишнуты, пока не пропишется последний
                            // Stores the section being visited so the lesson callback can edit the
                            // section that owns the lesson. The entry is overwritten for each
                            // section, so after the loop it holds the last section.
                            map.put("current", itemResult.bodyJson)
                            true
                        },
                        "lessonList",
                        { itemResult, index ->
                            if (Tests.SlidesLesson) {
                                val slides = JSONArray()
                                itemResult.setJSONArray(slides, "slides")// [{"img":"...","showtime":time}]
                                val slide1 = JSONObject()
                                slide1.put("img", "https://beebom-redkapmedia.netdna-ssl.com/wp-content/uploads/2016/01/Reverse-Image-Search-Engines-Apps-And-Its-Uses-2016.jpg")
                                slide1.put("showtime", 20)
                                slides.put(slide1)
                                val slide2 = JSONObject()
                                slide2.put("img", "https://media.tenor.com/images/41a0802c644036ad7f9e6830fbc8cafa/tenor.gif")
                                slide2.put("showtime", 40)
                                slides.put(slide2)
                                val slide3 = JSONObject()
                                slide3.put("img", "http://www.jqueryscript.net/images/jQuery-Plugin-For-Fullscreen-Image-Viewer-Chroma-Gallery.jpg")
                                slide3.put("showtime", 60)
                                slides.put(slide3)

                            }
                            val isAvailable = itemResult.getBoolean(false, "isAvailable")
                            val isPassed = itemResult.getBoolean(false, "isPassed")
                            if (isAvailable) {
                                (map.get("current") as JSONObject).put("isBlocked", false)
                            }
                            if (!isPassed) (map.get("current") as JSONObject).put("isPassed", false)// пока будут все финишнуты, пока не пропишется первый
                            // Only the first section that contains an unpassed lesson is kept as
                            // available; later sections never overwrite it.
                            if (!isPassed && !map.containsKey("available")) {
                                map.put("available", map.get("current"))
                            }
                            var rating = itemResult.getInteger(-1, "rating")
                            // A zero rating is removed from the lesson; any other value stays, and
                            // a missing rating stays missing.
                            if (rating == 0) {
                                itemResult.remove("rating")
                            }
                            // lastAttempt and currentDate are removed from every lesson in the
                            // returned result.
                            itemResult.remove("lastAttempt", "currentDate")
                            true
                        }
                    )
                    // At most one section becomes current: the first section with an unpassed
                    // lesson, or else the last section visited. Example: A has only passed,
                    // available lessons; B has one unpassed, available lesson; C has unavailable,
                    // unpassed lessons. A ends passed and unblocked, B current and unblocked, C
                    // blocked. With no sections, neither key exists and no section is marked.
                    if (map.containsKey("available")) {
                        try {
                            (map["available"] as JSONObject).put("isCurrent", true)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else if (map.containsKey("current")) {
                        try {
                            (map.get("current") as JSONObject).put("isCurrent", true)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
                return result
            }
        })
    init {
        Lessons.setArrayName("sectionList", true)
        Lessons.functionGetList = {
            val list = arrayListOf<Any>()
            val data = Lessons.getCacheData(*it)
            if (data != null) {
                // Reads the cache only. When there is no cached data, the list is a single default
                // empty placeholder.
                val list2 = data.createList("id","sectionList", SubtypeSection)
                // numbering counts every section, passed ones included
                var indexOfSection = 1
                var isExistAvailable = false
                for (section in list2) {
                    val isBlocked = section.getBoolean(false, "isBlocked")
                    // Passed sections and their lessons are left out of the list entirely.
                    if (!section.getBoolean(false, "isPassed")){
                        // An unpassed but blocked section gets a thin spacer instead of a numbered
                        // title. The section item itself is still added, but its lessons are not
                        // listed.
                        if (isBlocked) list.add(DataItemSpace(RealSizes.d5, 0xFFF5FAFF.toInt()))
                        else list.add(DataItemTitleCenter(CharsStyler.create().appendBold("${Q.getStr("lessons_section").uppercase(Locale.getDefault())} $indexOfSection", 16, 0xFF9266E4.toInt()).get()))
                        list.add(section)
                        if (!isBlocked) {
                            val list3 = section.createList("id", "lessonList", SubtypeLesson)
                            // currentLevel starts at 0 and a missing level reads as 1, so the
                            // first lesson always gets a LEVEL header. A header is added at every
                            // change, so levels 1, 1, 2, 1 produce three headers.
                            var currentLevel = 0
                            for (lesson in list3) {
                                val level = lesson.getInteger(1, "level")
                                if (level != currentLevel) {
                                    currentLevel = level
                                    list.add(DataItemTitleCenter( CharsStyler.create().appendBoldWithSize("${Q.getStr("level").uppercase(Locale.getDefault())} $level", 14).get()))
                                }
                                list.add(lesson)
                            }
                        }
                        // Also set for blocked sections, so the no-data placeholder appears only
                        // when every section is passed or there are no sections.
                        isExistAvailable = true
                    }
                    indexOfSection++
                }
                if (!isExistAvailable)
                    list.add(DataItemNoDataFix(getStr("no_data_lessons")))
            } else {
                list.add(DataItemNoDataFix())
            }
            list
        }
    }

    @JvmField
    val LessonTestGET = SimpleRequestDynamic("RequestLessonTestGET", "lessons/%0/test")
    @JvmField
    val LessonTestPOST = SimpleRequestDynamic("RequestLessonTestPOST", "lessons/%0/test", method = EMethod.Post, container = json().set("questionList", "%1"))
    @JvmField
    val LessonAudio = SimpleRequestDynamic("RequestLessonAudio", "lessons/%0/audio", 1)
    @JvmField
    val LessonUnlock = SimpleRequestDynamic("RequestLessonUnlock", "lessons/%0/unlock", 1)


    const val SubtypeLessons2Lesson = "RequestLessonListSubtypeLessons2Lesson"
    const val SubtypeLessons2LessonAvailable = "RequestLessonListSubtypeLessonsV2LessonAvailable"
    @JvmField
    val LessonsV2: SimpleRequestDynamic = SimpleRequestDynamic("RequestLessonsV2", "v2_lessons?topicId=%0",  1, needSave = true)

    init {
        LessonsV2.setArrayName("children", true)
        LessonsV2.functionGetList = { args ->
            val list = arrayListOf<Any>()
            val topicId = try {
                // topicId is the first argument, or null when that argument is absent or not an
                // Int. When it is null, the folder header is left out.
                args.getOrNull(0) as? Int
            } catch (e: Throwable) {
                null
            }
            val hasAvailable = try {
                // A Boolean true in the second argument limits the list to children that have
                // available lessons. A missing or non-Boolean argument shows everything.
                args.getOrNull(1) as? Boolean
            } catch (e: Throwable) {
                null
            } ?: false
            var folderPair  = DataFolderPair()

            fun addPair(){
                // Adds the pending pair to the list and starts a fresh one, so later folders never
                // join a pair that is already listed.
                list.add(folderPair)
                folderPair = DataFolderPair()
            }
            LessonsV2.getCacheData(*args)?.let { data ->
                if(topicId != null) {
                    // The folder counts as complete when passedLessonCount equals
                    // totalLessonCount, which is also true when both are missing and read as 0. A
                    // missing wholesalePrice reads as -1.
                    val total = data.getInteger(0, "totalLessonCount")
                    list.add(
                        DataFolderHeader(
                            data.getInteger(0, "id").toInt(),
                            data.getString("", "name"),
                            data.getString(null, "description"),
                            data.getString(null, "image"),
                            data.getInteger(0, "passedLessonCount") == total,
                            total,
                            data.getInteger(-1, "wholesalePrice").toInt(),
                            data.getInteger(0, "sumLessonPrice").toInt()
                        )
                    )
                }
                data.itterate("children") { item, index ->
                    val item1 = item.copy()
                    item1.id = item1.getInteger(0, "id")
                    val type = item1.getString(null, "type")
                    var show = true
                    if (hasAvailable) {
                        // With filtering on, a child is shown if its availableLessonCount is above
                        // zero or its isAvailable flag is true.
                        show = item1.getInteger(0, "availableLessonCount") > 0 || item1.getBoolean(false, "isAvailable")
                    }
                    if (show) {
                        // Any shown child that is not a folder closes the pending pair first, so
                        // only adjacent folders share a pair. For example, folder, header, folder
                        // gives a pair, then the title, then a second pair. Types other than
                        // folder, header and lesson add nothing of their own.
                        if (folderPair.list.size > 0 && type != "folder") {
                            addPair()
                        }
                        if (type == "folder") {
                            folderPair.addItem(item1)
                            if (folderPair.isFull) addPair()
                        } else if (type == "header") {
                            list.add(
                                DataItemBigTitle(
                                    item1.getString(null, "name"),
                                    0xFFF5FAFF.toInt()
                                )
                            )
                        } else if (type == "lesson") {
                            val isAvailable = item1.getBoolean(false, "isAvailable")
                            item1.subtype = if(isAvailable) SubtypeLessons2LessonAvailable else SubtypeLessons2Lesson
                            list.add(item1)
                        }
                    }
                    false
                }
                // Adds folders still pending when the children end with one or more folders.
                if (folderPair.list.size > 0) {
                    addPair()
                }
            }

            if (list.isEmpty()) {
                // Happens when there is no cache, or when there is no topicId and no child is
                // shown; a folder header alone keeps the list non-empty.
                list.add(DataItemNoDataFix(getStr("no_data")))
            }

            list
        }
    }

    /**
     * Posts to v2_lessons/buyTopic with a JSON body whose topicId field carries the %0
     * placeholder.
     */
    @JvmField
    val LessonsBuyTopic: SimpleRequestDynamic = SimpleRequestDynamic("RequestLessonsBuyTopic", "v2_lessons/buyTopic", method = EMethod.Post, container = json().set("topicId","%0"))
    @JvmField
    val LessonAudioV2 = SimpleRequestDynamic("RequestLessonAudioV2", "v2_lessons/%0/audio", 1)
    @JvmField
    val LessonTestGETV2 = SimpleRequestDynamic("RequestLessonTestGETV2", "v2_lessons/%0/test")
    @JvmField
    val LessonTestPOSTV2 = SimpleRequestDynamic("RequestLessonTestPOSTV2", "lessons/%0/test", method = EMethod.Post, container = json().set("questionList", "%1"))
    @JvmField
    val LessonUnlockV2 = SimpleRequestDynamic("RequestLessonUnlockV2", "v2_lessons/%0/unlock", 1)


}
