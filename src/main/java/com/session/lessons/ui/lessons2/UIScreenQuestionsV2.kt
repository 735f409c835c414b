/*
 * Runs a timed lesson test as a screen. It loads the test with a GET request, shows one question
 * at a time as a list of checkable answers, and queues each submitted selection for posting.
 * onSetValue replays answers already stored in the last attempt and skips past them. setup then
 * either builds the next question's list or shows a saving dialog once every question is answered.
 * A repeating task, started on attach and stopped on detach, posts the queued selections, watches
 * the test end time, and then repeats the final request until it succeeds and opens the result
 * screen; the sending list is the lock for the flags that the UI handlers and this task share.
 */
package com.session.lessons.ui.lessons2

import android.content.Context
import android.graphics.Color
import android.view.View
import com.session.core.AppConst
import com.session.core.Events
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.ProgressDialogView
import com.session.core.ui.BaseRequestScreen
import com.session.core.ui.UIScreenError
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.ui.shell.nav.IScreenOnKeyBack
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.core.ui.shell.nav.UIButtonMigration
import com.session.lessons.api.lessons.LessonsApi
import com.session.lessons.data.DataAnswerSelection
import com.session.lessons.data.DataItemAnswer
import com.session.lessons.data.DataItemCount
import com.session.lessons.data.DataItemNext
import com.session.lessons.data.DataItemQuestion
import com.session.lessons.data.DataItemTitle
import com.garraria.EventsUtils
import com.garraria.Logger
import com.garraria.RepeatingTask
import com.garraria.ScreenUtils
import com.garraria.TimeUtils
import com.garraria.recycle.UIArrayRecycle
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request
import java.util.Date

/**
 * Built only through Create. idLesson goes to the GET and POST requests, while idFolder goes only
 * to the final request and the result screen.
 */
class UIScreenQuestionsV2 private constructor(context: Context, internal var idLesson: Int, private val idFolder: Int?) : BaseRequestScreen<DataResultDynamic>(context), IScreenOnKeyBack, IScreenGetUrl {

    /**
     * Selections for this attempt. The list is never cleared here, so each post carries every
     * selection made so far.
     */
    private val sending: ArrayList<DataAnswerSelection>

    /**
     * Set when a selection is queued or when restored answers already cover every question;
     * process clears it as it starts a post.
     */
    internal var isNeedSend = false
    internal var isEndRequest = false
    /**
     * Once true, the task ticks faster and, with nothing left to post, asks for the final result.
     */
    internal var isWaitFinal = false
    /**
     * True while a post is in flight; it blocks new posts and the final request until a callback
     * resets it.
     */
    internal var isSending = false
    /**
     * Keeps at most one final request in flight; an error clears it so the next tick retries.
     */
    internal var isSendingFinal = false

    /**
     * Result handed to the result screen. It comes from a finished post, a 403 error response, or
     * an empty result when time runs out.
     */
    internal var dataFinal: DataResultDynamic? = null

    private val listView: UIArrayRecycle
    private val button: UIButtonMigration

    private var list = ArrayList<Any>()
    private var data: DataResultDynamic? = null

    /**
     * Built once from idFolder and spread into every final request.
     */
    private val argsFinal: Array<Any?>

    private var countQuestions: Int = 0
    /**
     * Index into questionList of the question shown; equal to countQuestions once all are
     * answered.
     */
    private var currentQuestion: Int = 0
    private var currentId: Int = 0
    /**
     * Whether the shown question lets several answers be checked at once.
     */
    private var currentMultiple: Boolean = false

    private var testEndDate: Date? = null
    private var nextTryDate: Date? = null
    /**
     * While true, back presses are stopped with a confirm dialog. Every path that leaves the
     * screen clears it first.
     */
    internal var isblock: Boolean = true

    private var progressEnding: ProgressDialogView<*>? = null

    internal var service: RepeatingTask

    init {
        sending = ArrayList()

        argsFinal = Request.Args(idFolder)

        service = object : RepeatingTask() {
            // The interval drops from 1000 to 500 while the final result is awaited.
            override fun getTimeout(): Int {
                    if (isWaitFinal)
                        return 500
                    return 1000
                }

            override fun process() {
                try {
                    synchronized(sending) {
                        // Nothing happens until onSetValue has supplied the test data.
                        if (data == null) {
                            return
                        } else {
                            // Once testEndDate has passed, dataFinal is set to an empty result
                            // (unless a final result is already awaited), answers stop posting
                            // and the task switches to the final request.
                            if (testEndDate != null && testEndDate!!.before(TimeUtils.getNow())) {
                                if (!isWaitFinal)
                                    dataFinal = DataResultDynamic()
                                isWaitFinal = true
                                isSending = false
                                isNeedSend = false
                            }

                            // A post in flight holds back both a new post and the final request
                            // until its callback runs.
                            if (isSending) {
                                return
                            }

                            // Posting comes before the final request, so queued answers are sent
                            // before the result is fetched.
                            if (isNeedSend) {
                                isNeedSend = false
                                isSending = true

                                LessonsApi.LessonTestPOSTV2.SendWithCallback(object : Request.ResponseCallback<DataResultDynamic> {
                                    override fun onError(response: Request.Response<DataResultDynamic>) {
                                        // A server error of 500 or higher, or no status at all,
                                        // leaves the answers queued, and the next tick posts them again.
                                        if (response.data.code_raw.let { it == null || it >= 500 }) {
                                            isSending = false
                                            isNeedSend = true
                                            isEndRequest = false
                                        } else {
                                            // A 403 makes the error response the final data and
                                            // shows the saving dialog, while the next ticks run
                                            // the final request.
                                            if (response.data.code_raw != null && response.data.code_raw == 403) {
                                                //нужно отпралвятьэто
                                                showProgress()

                                                dataFinal = response.data
                                                isWaitFinal = true
                                                isSending = false
                                                isNeedSend = false
                                            } else {
                                                //если так, то все плохо
                                                isblock = false
                                                EventsUtils.Event(Events.requestBack)
                                            }
                                        }
                                    }

                                    override fun onSuccess(response: Request.Response<DataResultDynamic>) {
                                        // Only a response whose isFinished reads true supplies
                                        // final data; otherwise the task waits for more answers.
                                        if (response.data.getBoolean(false, LessonsApi.isFinished) == true) {
                                            dataFinal = response.data
                                            isWaitFinal = true
                                        }

                                        isEndRequest = false
                                        isSending = false
                                    }

                                }, idLesson, sending)
                            } else if (isWaitFinal) {
                                if (isSendingFinal)
                                    return

                                isSendingFinal = true

                                // The final request is repeated on each tick until a success calls
                                // finalAction.
                                LessonsApi.LessonsV2.SendWithCallback(object : Request.ResponseCallback<DataResultDynamic> {
                                    override fun onError(response: Request.Response<DataResultDynamic>) {
                                        isSendingFinal = false
                                    }

                                    override fun onSuccess(response: Request.Response<DataResultDynamic>) {
                                        finalAction()

                                        isSendingFinal = false
                                    }
                                }, *argsFinal)
                            }

                        }

                        Unit
                    }
                } catch (e: Exception) {
                    Logger.send(e)
                }

            }
        }

        setTag(UIBaseNavShell.IgnoreStack)
        setBackgroundColor(Color.WHITE)

        listView = UIArrayRecycle(context)

        listView.setAnimationDuration(150)

        listView.setEnabled(false)

        // The bottom margin matches the button height so the list ends above the button.
        addView(listView, LPR.create().marginBottom(AppConst.HeightButton).get())

        button = UIButtonMigration(context)
        addView(button, LPR.createMW().bottom().get())
        // Collects the checked answers of the shown question. With none checked, the click does
        // nothing; otherwise the selection is queued under the lock and the screen moves on.
        button.setOnClickListener { view ->
            //надо отправить данный
            val selection = DataAnswerSelection()
            selection.id = currentId
            selection.answerIds = ArrayList()
            for (o in listView.adapter) {
                if (o is DataItemAnswer) {
                    if (o.isChecked) {
                        selection.answerIds.add(o.id)
                    }
                }
            }

            if (selection.answerIds.size > 0) {
                synchronized(sending) {
                    sending.add(selection)

                    isNeedSend = true
                }
                // Going past the last question makes setup show the saving dialog instead of a
                // list.
                currentQuestion++

                setup()
            }
        }

        listView.setOnItemClick { view, position, o ->
            if (o is DataItemAnswer) {
                // Single choice clears every answer before checking the tapped one, so exactly one
                // stays checked; multiple choice toggles only the tapped one.
                if (!currentMultiple) {
                    for (o1 in listView.adapter) {
                        if (o1 is DataItemAnswer) {
                            o1.isChecked = false
                        }
                    }

                    o.isChecked = true
                } else {
                    o.isChecked = !o.isChecked
                }
                // Setting the adapter again with list redraws the changed check marks.
                listView.setAdapter(list)
            } else if (o is DataItemNext) {
                // Same submit path as the button: queue the checked answers, then advance.
                val selection = DataAnswerSelection()
                selection.id = currentId
                selection.answerIds = ArrayList()
                for (o1 in listView.adapter) {
                    if (o1 is DataItemAnswer) {
                        if (o1.isChecked) {
                            selection.answerIds.add(o1.id)
                        }
                    }
                }

                if (selection.answerIds.size > 0) {
                    synchronized(sending) {
                        sending.add(selection)

                        isNeedSend = true
                    }
                    currentQuestion++

                    setup()
                }
            }
        }
    }

    /**
     * Runs after the final request succeeds. It closes the dialog, unblocks back and replaces the
     * content with the result screen built from dataFinal.
     */
    internal fun finalAction() {
        try {
            hideProgress()

            isblock = false

            EventsUtils.Event(Events.toContentUI, UIScreenResultV2.Create(context, idLesson, idFolder, dataFinal))
        } catch (e: Exception) {
            Logger.send(e)
        }

    }

    /**
     * Safe to call with no dialog open, so detaching and finalAction can both call it.
     */
    private fun hideProgress() {
        if (progressEnding != null)
            progressEnding!!.hide()

        progressEnding = null
    }

    /**
     * currentQuestion reaching countQuestions is the only point where the question list gives way
     * to the saving dialog.
     */
    private fun setup() {
        if (currentQuestion < countQuestions) {
            setupList()
        } else {
            showProgress()
        }
    }

    /**
     * Reads the question at currentQuestion from the loaded data and rebuilds the rows: title, an
     * optional time row, the question text, then the answers.
     */
    private fun setupList() {
        data?.let { test ->
            currentId = test.getInteger(0, "questionList", currentQuestion, "id")
            currentMultiple = test.getBoolean(false, "questionList", currentQuestion, "isMultiple")!!

            val len = test.getLength(0, "questionList", currentQuestion, "answerList")!!

            val number = test.getInteger(1, "number")
            val name = test.getString("", "name")

            // testEndDate is read again for every question. process compares it with the current
            // time, and if it is present a count row is added.
            testEndDate = test.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "lastAttempt", "testEndDate")

            list = ArrayList()
            list.add(DataItemTitle(name, number))

            //добавляем информацию что осталось проходить
            if (testEndDate != null) {
                list.add(DataItemCount(currentQuestion, countQuestions, testEndDate!!))
            }

            list.add(DataItemQuestion(test.getString("", "questionList", currentQuestion, "text")))


            var nextIndex: Int
            // answer letters start at 'a'
            var letter = 0x61
            // For len 3 the loop adds answers 0, 1 and 2 labelled a, b and c. The len > 0 check
            // stops the do-while from reading an answer when there are none.
            if (len > 0) {
                var answerIndex = 0
                do {
                    nextIndex = answerIndex + 1

                    list.add(DataItemAnswer(test.getInteger(0, "questionList", currentQuestion, "answerList", answerIndex, "id"), letter.toChar(), test.getString("", "questionList", currentQuestion, "answerList", answerIndex, "text"), false))
                    letter++

                    answerIndex = nextIndex
                } while (nextIndex < len)
            }

            // Only the last question, index countQuestions - 1, gets the complete label.
            if (currentQuestion != countQuestions - 1)
                button.text = ScreenUtils.getStr("lessons_test_next_question")
            else
                button.text = ScreenUtils.getStr("lessons_test_next_complete")

            listView.setAdapter(list)
        }
    }

    /**
     * Creates the dialog only if none exists, so the 403 path and setup can both call it without
     * stacking dialogs.
     */
    internal fun showProgress() {
        if (progressEnding == null) {
            progressEnding = ProgressDialogView<java.io.Serializable>(context)
            progressEnding?.setTitle(ScreenUtils.getStr("lessons_test_save_results"))
            progressEnding?.show()
        }
    }

    /**
     * Arguments for the GET request named by request.
     */
    override val args: Array<Any> get() {
        return Request.Args(idLesson)
    }

    override fun getTitle(): CharSequence {
        return ScreenUtils.getStr("lessons_test")
    }

    /**
     * Returns isblock. While it is true, a confirm dialog is shown; its yes button clears the flag
     * and asks for back again, so the second attempt goes through.
     */
    override fun isBlockBack(): Boolean {
        if (isblock) {
            DialogMessage.show(context,
                    ScreenUtils.getStr("lessons_close_test"),
                    ScreenUtils.getStr("lessons_close_test_text"),
                    false,
                    ScreenUtils.getStr("yes").toUpperCase(),
                    View.OnClickListener {
                        isblock = false
                        EventsUtils.Event(Events.requestBack)
                    },
                    null,  { })
        }
        return isblock
    }

    override val request: Request<DataResultDynamic> get() {
        return LessonsApi.LessonTestGETV2
    }

    /**
     * The task runs only while the screen is attached. Detaching stops it and closes any saving
     * dialog.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        service.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        service.stop()

        hideProgress()
    }

    /**
     * Reacts only to error events of the test GET whose first argument matches this lesson; any
     * such error leaves the screen without the confirm dialog.
     */
    override fun handle(id: Int, param: Any?) {
        super.handle(id, param)

        val request = LessonsApi.LessonTestGETV2
        if (request.hasErrorEvent(id)) {
            val result = request.getResultFromParam(param)
            if (result.args[0] == idLesson) {
                setProgressOnly()

                if (result.data.code_raw != null && result.data.code_raw == 423) {
                    isblock = false
                    EventsUtils.Event(Events.requestBack)
                } else {
                    //если так, то все плохо
                    isblock = false
                    EventsUtils.Event(Events.requestBack)
                }
            }
        }
    }

    /**
     * Called with the loaded test. Each lastAttempt entry that has an id and at least one answer
     * id is queued and advances currentQuestion, so the test resumes after them. Example: with 5
     * questions and 2 such entries, the screen opens at index 2.
     */
    override fun onSetValue(value: DataResultDynamic) {
        data = value

        nextTryDate = value.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "nextTryDate")
        currentQuestion = 0
        countQuestions = value.getLength(0, "questionList")

        var question: Int?
        var answerCount: Int?

        val len = value.getLength(null, "lastAttempt", "answersData", "questionList")

        if (len != null && len > 0) {
            var questionIndex = 0
            do {
                val nextQuestion = questionIndex + 1

                question = value.getInteger(null, "lastAttempt", "answersData", "questionList", questionIndex, "id")
                answerCount = value.getLength(null, "lastAttempt", "answersData", "questionList", questionIndex, "answerIds")
                if (answerCount != null && answerCount > 0 && question != null) {
                    currentQuestion++

                    val selection = DataAnswerSelection()
                    selection.id = question
                    selection.answerIds = ArrayList()
                    if (answerCount > 0) {
                        var answerIndex = 0
                        do {
                            val nextAnswer = answerIndex + 1

                            selection.answerIds.add(value.getInteger(null, "lastAttempt", "answersData", "questionList", questionIndex, "answerIds", answerIndex))
                            answerIndex = nextAnswer
                        } while (nextAnswer < answerCount)
                    }

                    sending.add(selection)
                }

                questionIndex = nextQuestion
            } while (nextQuestion < len)
        }

        // If restored answers already cover every question, for example 5 of 5, the task posts
        // them again and setup shows the saving dialog.
        if (currentQuestion >= countQuestions) {
            isNeedSend = true
        }

        setup()
    }

    override fun canNavigateToInAppUrl(): Boolean {
        return true
    }

    override fun getInAppUrl(): String {
        // Path built from the lesson id, such as /lessons/12/test for lesson 12.
        return "/lessons/$idLesson/test"
    }

    override fun getInAppName(): String? {
        return null
    }

    override fun getInAppContent(): String? {
        return null
    }

    override fun getIcons(): ArrayList<DataShellIcon>? {
        return null
    }

    companion object {

        /**
         * Any exception thrown while building the screen is logged, and an error screen is
         * returned instead.
         */
        fun Create(context: Context, id_lesson: Int, id_folder: Int?): View {
            try {
                return UIScreenQuestionsV2(context, id_lesson, id_folder)
            } catch (e: Exception) {
                Logger.send(e)

                return UIScreenError(context)
            }

        }
    }

}
