/*
 * Builds the result screen of a lesson test. Create builds it and falls back to an error screen
 * when building fails. The init block finds the lesson in the folder's cached list and reads its
 * figures, using the passed data where the cache has none. It then fills a centred column with a
 * title, an image, a points line, stars and a retry countdown, each shown only when its figure is
 * there. Client apps also get a bottom button that either restarts the test or goes back.
 */
package com.session.lessons.ui.lessons2

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.AppConst
import com.session.core.AppType
import com.session.core.Events
import com.session.core.interfaces.coreUi
import com.session.core.ui.ResourceImageLayout
import com.session.core.ui.UIScreenError
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.core.ui.shell.nav.UIButtonMigration
import com.session.lessons.LessonHelper
import com.session.lessons.LessonsResourceIds
import com.session.lessons.api.lessons.LessonsApi
import com.garraria.CharsStyler
import com.garraria.EventsUtils
import com.garraria.Logger
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.strings.TextUtils2
import com.garraria.ui.ImageLayout
import com.garraria.updater.DataResultDynamic

/**
 * Outcome of a lesson test opened from a folder: the same figures as UIScreenResult, taken from the
 * folder's cached lesson list, and a retake that goes back through that folder.
 */
class UIScreenResultV2 private constructor(context: Context, private val idLesson: Int, private val idFolder: Int?, data: DataResultDynamic?) : BaseScreen(context) {

    companion object {
        /**
         * The constructor is private, so this is the only way in. Any exception thrown while the
         * init block builds the screen is logged, and an error screen is returned instead, so the
         * caller always gets a View.
         */
        fun Create(context: Context, idLesson: Int, idFolder: Int?, data: DataResultDynamic?): View {
            return try {
                UIScreenResultV2(context, idLesson, idFolder, data)
            } catch (e: Exception) {
                Logger.send(e)
                UIScreenError(context)
            }
        }
    }

    init {
        tag = UIBaseNavShell.IgnoreStack
        setBackgroundColor(Color.WHITE)

        val frame = RelativeLayout(context)
        // The bottom margin equals the button height and keeps the column clear of the button
        // added at the bottom on client apps.
        addView(frame, LPR.create().margins(0, 0, 0, AppConst.HeightButton).get())

        val linear = LinearLayout(context)
        linear.orientation = LinearLayout.VERTICAL
        frame.addView(linear, LPR.create(LPR.MATCH.toInt(), LPR.WRAP.toInt()).center().get())

        // The lesson as the folder list holds it after the reload that ends the test.
        val lesson = LessonsApi.LessonsV2.getCacheData(idFolder)?.searchItem("children",
            DataResultDynamic.ItemFilter { item, _ -> item.getInteger(0, "id") == idLesson })

        // With no cached lesson or no rating field this is 0, which skips the points block below.
        val rating = lesson?.getInteger(0, "rating") ?: 0
        // The lookup with a null default gives null when lastAttempt has no count, so the chain
        // falls through to the passed data and then to 0. For example, a cached lesson without the
        // count and data holding 3 give 3.
        val countAnswers = lesson?.getInteger(null, "lastAttempt", LessonsApi.rightAnswerCount)
            ?: data?.getInteger(0, LessonsApi.rightAnswerCount) ?: 0
        // Null, because the lesson is missing or has no maxrating, means no stars are drawn.
        val maxRating = lesson?.getInteger(null, "maxrating")
        // Null when the field is absent or does not match the pattern, which hides the countdown.
        val next = lesson?.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "nextTryDate")
        // The value from the data is the default for the lesson lookup, so a cached lesson without
        // lastAttempt still uses it. The outer elvis only applies when there is no cached lesson.
        val isPassed = lesson?.getBoolean(data?.getBoolean(false, LessonsApi.isPassed) ?: false, "lastAttempt", LessonsApi.isPassed)
            ?: data?.getBoolean(false, LessonsApi.isPassed) ?: false

        val title = TextView(context)
        title.gravity = Gravity.CENTER_HORIZONTAL
        Paints.SetText(title, "OpenSans-Regular.ttf", 22, 0xff9266E4.toInt())
        linear.addView(title, LPL.createWrap().gravity(Gravity.CENTER_HORIZONTAL).get())

        val image = ResourceImageLayout(context)
        linear.addView(image, LPL.create(RealSizes.d140, RealSizes.d140).margins(0, RealSizes.d10).gravity(Gravity.CENTER_HORIZONTAL).get())

        // Only client apps get the button; elsewhere the reserved space at the bottom stays empty.
        if (AppType.getCurrent().isClient()) {
            val button = UIButtonMigration(context)
            button.setColor(0xff31A60A.toInt())
            button.setText(if (isPassed) ScreenUtils.getStr("ok").uppercase() else ScreenUtils.getStr("lesson_test_retake"))
            addView(button, LPR.createMW().bottom().get())
            button.setOnClickListener {
                // Without a cached lesson a retake can't be started, so it goes back.
                if (!isPassed && lesson != null) LessonHelper.tryRunTestV2(context, lesson, idFolder, false)
                else EventsUtils.Event(Events.requestBack)
            }
        }

        image.setResource("baba_lucky_png", false)
        title.text = ScreenUtils.getStr(if (isPassed) "lessons_results_passed" else "lessons_results_nopassed")

        // A positive rating is shown in green with a plus sign added. A negative one is shown in
        // red, and its minus comes from the number itself: a rating of -2 shows "-2" with the form
        // that plurals picks for 2.
        if (rating != 0) {
            val title2 = TextView(context)
            title2.gravity = Gravity.CENTER_HORIZONTAL
            Paints.SetText(title2, "OpenSans-Regular.ttf", 22, 0xff9266E4.toInt())
            linear.addView(title2, LPL.createWrap().margins(0, RealSizes.d10).gravity(Gravity.CENTER_HORIZONTAL).get())
            val points = TextUtils2.plurals(rating, ScreenUtils.getStr("points_count_1x"), ScreenUtils.getStr("points_count_2x"), ScreenUtils.getStr("points_count_5x"))
            title2.text = if (rating > 0)
                CharsStyler.create(ScreenUtils.getStr("lessons_results_bonus_plus")).append("\n").append("+$rating $points", 0xff62B157.toInt()).get()
            else
                CharsStyler.create(ScreenUtils.getStr("lessons_results_bonus_minus")).append("\n").append("$rating $points", 0xffD55745.toInt()).get()
        }

        if (maxRating != null) {
            val stars = LinearLayout(context)
            linear.addView(stars, LPL.createWrap().margins(0, RealSizes.d30).gravity(Gravity.CENTER_HORIZONTAL).get())
            // There is one star per maxRating point, and the first countAnswers stars are green.
            // For example, maxRating 5 and countAnswers 3 give three green stars and two red ones.
            for (i in 0 until maxRating) {
                val star = ImageLayout(context)
                star.is_clear_on_detach = false
                star.setOpaque(false)
                star.Set(if (countAnswers > i) LessonsResourceIds.star_green else LessonsResourceIds.star_red, false)
                stars.addView(star, LPL.create(RealSizes.d40, RealSizes.d35).get())
            }
        }

        // The countdown to the next try appears only after a failed attempt that has a known next
        // date.
        if (!isPassed && next != null) {
            val countdown = coreUi.createUICountDown(context)
            countdown.setDate(next, true)
            val subTitle = TextView(context)
            Paints.SetText(subTitle, "OpenSans-Regular.ttf", 14, 0xff000000.toInt())
            subTitle.text = ScreenUtils.getStr("lessons_results_next_try")
            linear.addView(subTitle, LPL.createWrap().margins(0, RealSizes.d30).gravity(Gravity.CENTER_HORIZONTAL).get())
            linear.addView(countdown, LPL.createWrap().margins(0, RealSizes.d10).gravity(Gravity.CENTER_HORIZONTAL).get())
        }
    }

    override fun getIcons(): ArrayList<DataShellIcon>? = null

    override fun getTitle(): CharSequence = ScreenUtils.getStr("lessons_results")

    override fun getInAppUrl(): String = "/lessons/$idLesson/test/result"

    override fun canNavigateToInAppUrl(): Boolean = false
}
