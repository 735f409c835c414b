/*
 * Decides from a lesson's dynamic data whether its test can start, then sends the user to a wait
 * dialog, a start dialog or straight to the questions screen. The second test layout follows the
 * same route and also passes a base test id. getTestState is the only place the state is worked
 * out, and both runners branch on its result. The remaining helpers build styled price and passed
 * labels and turn relative image and audio paths into full URLs by putting the domain in front.
 */
package com.session.lessons

import android.content.Context
import android.text.Spanned

import com.session.core.CoreConst
import com.session.core.Events
import com.session.core.extensions.getStr
import com.session.lessons.dialog.lesson.DialogStartTest
import com.session.lessons.dialog.lesson.DialogTryLater
import com.session.lessons.dialog.lesson2.DialogStartTestV2
import com.session.lessons.dialog.lesson2.DialogTryLaterV2
import com.session.lessons.ui.lessons.UIScreenQuestions
import com.session.lessons.ui.lessons2.UIScreenQuestionsV2
import com.garraria.CharsStyler
import com.garraria.DrawableUtils
import com.garraria.EventsUtils
import com.garraria.RealSizes
import com.garraria.TimeUtils
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.DataResultDynamic.DataItemDynamic


object LessonHelper {

    enum class ETestState {
        Blocked, NeedBuyAudio, CanStart, TestInProcess, WaitNextTry
    }

    val actionBuyLesson: String = "actionBuyLesson"
    val actionPlayLesson: String = "actionPlayLesson"
    val actionBuyTopic: String = "actionBuyTopic"


    /**
     * Checks run in a fixed order and the first match wins, so an unavailable lesson is Blocked
     * even when it has audio. Once nextTryDate is set, only WaitNextTry or CanStart can come back
     * and lastAttempt is never read: a date one hour ahead gives WaitNextTry, and one hour ago
     * gives CanStart.
     */
    fun getTestState(data: DataResultDynamic): ETestState {
        if (!data.getBoolean(false, "isAvailable"))
            return ETestState.Blocked
        if (null == data.getString(null, "audioLink"))
            return ETestState.NeedBuyAudio
        val nextTryDate = data.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "nextTryDate")
        val now = TimeUtils.getNow()
        if (nextTryDate != null) {
            if (now.before(nextTryDate))
                return ETestState.WaitNextTry
            return ETestState.CanStart
        }
        // The end date is read from lastAttempt, then testEndDate. Only a date still in the future
        // means a test is running, and a missing or past date falls through to CanStart.
        val dateEndTest = data.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "lastAttempt", "testEndDate")
        if (dateEndTest != null && dateEndTest.after(now))
            return ETestState.TestInProcess
        return ETestState.CanStart
    }


    /**
     * Only WaitNextTry gets its own dialog. Every other state, including Blocked and NeedBuyAudio,
     * goes through the isOk branch, which either shows the start dialog or opens the questions
     * screen through a content event.
     */
    fun tryRunTest(context : Context,  data: DataResultDynamic, isOk: Boolean) {
        val testState = getTestState(data)
        if (testState == ETestState.WaitNextTry) {
            val later = DialogTryLater(context)
            later.setData(data.getInteger(0, "id"), data.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "nextTryDate"), true)
            later.show()
        } else {
            if (isOk) {
                // The flag is true when the lesson has no rating yet.
                DialogStartTest(context)
                    .setData(data.getInteger(0, "id"), data.getInteger(null, "rating") == null)
                    .show()
            } else {
                EventsUtils.Event(Events.toContentUI, UIScreenQuestions.Create(context, data.getInteger(0, "id")))
            }
        }
    }


    fun tryRunTestV2(context : Context,  data: DataResultDynamic, baseTestId: Int?, isOk: Boolean) {
        val testState = getTestState(data)
        if (testState == ETestState.WaitNextTry) {
            val later = DialogTryLaterV2(context)
            later.setData(data.getInteger(0, "id"), baseTestId, data.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "nextTryDate"), true)
            later.show()
        } else {
            // Unlike tryRunTest, a test already in process skips the start dialog and reopens the
            // questions screen, even when isOk is true.
            if (isOk && testState != ETestState.TestInProcess) {
                DialogStartTestV2(context)
                    .setData(data.getInteger(0, "id"), baseTestId, data.getInteger(null, "rating") == null)
                    .show()
            } else {
                EventsUtils.Event(Events.toContentUI, UIScreenQuestionsV2.Create(context, data.getInteger(0, "id"), baseTestId))
            }
        }
    }




    /**
     * A missing price shows as 0, followed by a spacer and the balance icon.
     */
    fun getPriceText(data: DataItemDynamic):  Spanned {
        return CharsStyler
            .create()
            .append(data.getInteger(0, "price").toString(), 18, 0xFF000000.toInt())
            .append("  ", 18, 0)
            .append(DrawableUtils.Icon(LessonsResourceIds.sessia_balance, RealSizes.d28, RealSizes.d28, RealSizes.d6))
            .get()
    }

    fun getTestPassedString(): Spanned {
        return CharsStyler.create()
            .append(DrawableUtils.Icon(LessonsResourceIds.ic_check_green_24dp, RealSizes.d16, RealSizes.d16, RealSizes.d4))
            .append("  ", 12, 0)
            .appendBold(getStr("ui_item_lessons2_lesson_passed"), 12, 0xFF62B157.toInt())

            .get()
    }

    /**
     * A missing image gives back only the domain.
     */
    fun getImageUrl(data: DataItemDynamic): String {
        val image = data.getString("", "image")
        return CoreConst.DomainOnly() + image
    }

    fun getImageUrl(image: String): String {
        return CoreConst.DomainOnly() + image
    }

    /**
     * startsWith("http") lets https links through unchanged as well. Other links get the uploads
     * folder added unless they already have it: "a.mp3" and "/uploads/lessons/a.mp3" both become
     * domain + "/uploads/lessons/a.mp3". A missing link becomes domain + "/uploads/lessons/".
     */
    fun getAudioUrl(data: DataResultDynamic): String {
        val audioLink = data.getString("", "audioLink")
        if (audioLink.startsWith("http"))
            return audioLink
        // Relative links are completed with the uploads folder and the domain
        val link = if (audioLink.startsWith("/uploads/lessons/"))
            audioLink
        else
            "/uploads/lessons/" + audioLink
        return CoreConst.DomainOnly() + link
    }
}
