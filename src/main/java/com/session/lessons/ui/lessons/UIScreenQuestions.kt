/*
 * Runs a lesson test one question at a time and queues each answer set for background upload.
 * onSetValue takes the loaded test, puts answers from the last attempt back into the queue and
 * skips past them. setup then either builds the rows for the current question or shows a saving
 * dialog once every question is answered. The bottom button, or a next item in the list, appends a
 * selection to sending and advances currentQuestion. A RepeatingTask runs while the view is
 * attached and coordinates the flags isNeedSend, isSending, isWaitFinal and isSendingFinal. It
 * posts the queued answers and, once the test ends, reloads the lessons before opening the result
 * screen.
 */
package com.session.lessons.ui.lessons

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
import com.session.lessons.LessonHelper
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
import com.garraria.updater.Request.Response
import com.garraria.updater.Request.ResponseCallback

import java.util.Date

/**
 * Instances are created through Create; the constructor is private.
 */
class UIScreenQuestions private constructor(context: Context,
                                            internal var idLesson: Int?) :
        BaseRequestScreen<DataResultDynamic>(context),
        IScreenOnKeyBack, IScreenGetUrl {
    /**
     * Answer selections for the whole attempt. Items are only appended, and the full list is
     * passed to every LessonTestPOST call.
     */
    private val sending : ArrayList<DataAnswerSelection> = ArrayList()
    private var data : DataResultDynamic? = null
    /**
     * Index into questionList. When it equals countQuestions, all questions are answered.
     */
    private var currentQuestion : Int = 0
    private var countQuestions : Int = 0
    private var currentId : Int = 0
    /**
     * Chooses between single-select and toggle behaviour in the item click handler.
     */
    private var currentMultiple : Boolean = false
    private var list : ArrayList<Any?> = ArrayList()
    /**
     * Set when the end date has passed, on a 403 from the answer post, or when the server reports
     * the test finished. It shortens the polling interval and switches the service to the final
     * lessons reload.
     */
    private var isWaitFinal : Boolean = false
    /**
     * Handed to UIScreenResult. It is an empty DataResultDynamic on timeout, otherwise the
     * response that ended the test.
     */
    private var dataFinal: DataResultDynamic? = null
    /**
     * While true, back is refused and a confirm dialog is shown. It is cleared before every
     * programmatic requestBack and before moving to the result.
     */
    private var isblock: Boolean = true
    private var isSendingFinal : Boolean = false
    private val argsFinal = Request.EmptyArgs
    /**
     * Taken from lastAttempt in setupList; the service compares it with the current time on each
     * tick.
     */
    private var testEndDate : Date? = null
    private var nextTryDate : Date? = null

    private val listView : UIArrayRecycle
    private val button : UIButtonMigration

    init {
        tag = UIBaseNavShell.IgnoreStack
        setBackgroundColor(Color.WHITE)

        listView = UIArrayRecycle(context)
        listView.setAnimationDuration(150)
        listView.isEnabled = false
        // The bottom margin equals the button height, so the last rows are not hidden under the
        // bottom-anchored button.
        addView(listView, LPR.create().marginBottom(AppConst.HeightButton).get())

        button = UIButtonMigration(context)
        addView(button, LPR.createMW().bottom().get())
        // Collects the ids of checked answers. Only if at least one is checked is the selection
        // queued and the next question shown. For example, checked ids 11 and 13 give a selection
        // with answerIds [11, 13]; with nothing checked, the tap does nothing.
        button.setOnClickListener ( View.OnClickListener {
            val selection = DataAnswerSelection()
            selection.id = currentId
            selection.answerIds = ArrayList()
            for (v in listView.adapter) {
                if (v is DataItemAnswer && v.isChecked) selection.answerIds!!.add(v.id)
            }
            if (selection.answerIds?.size ?: 0 > 0) {
                // Locked so the service tick never reads sending while it is being extended.
                synchronized(sending) {
                    sending.add(selection)
                    isNeedSend = true
                }
                currentQuestion++
                setup()
            }
        })

        // For a single-choice question, every answer is unchecked before the tapped one is
        // checked. For a multiple-choice question, the tapped answer is toggled.
        listView.setOnItemClick ( { v: View, index: Int, item: Any? ->
            if (item is DataItemAnswer) {
                if (!currentMultiple) {
                    for (a in listView.adapter)
                        if (a is DataItemAnswer) a.isChecked = false
                    item.isChecked = true
                } else
                    item.isChecked = !item.isChecked
                // The adapter is set again with list so the changed check states are redrawn.
                listView.setAdapter(list)
            } else if (item is DataItemNext) {
                val selection = DataAnswerSelection()
                selection.id = currentId
                selection.answerIds = ArrayList()
                for (v in listView.adapter) {
                    if (v is DataItemAnswer && v.isChecked) selection.answerIds!!.add(v.id)
                }
                if (selection.answerIds?.size ?: 0 > 0) {
                    synchronized(sending) {
                        sending.add(selection)
                        isNeedSend = true
                    }
                    currentQuestion++
                    setup()
                }
            }

        } )
    }

    companion object {
        fun Create(context: Context, idLesson: Int?): View{
            // If construction fails, the exception is logged and an error screen is returned
            // instead.
            return try { UIScreenQuestions(context, idLesson) } catch (e: Exception) {Logger.send(e); UIScreenError(context)}
        }
    }

    /**
     * Closes the saving dialog, lifts the back block and sends the result screen, built from
     * dataFinal, to the content area.
     */
    private fun finalAction() {
        try {
            hideProgress()
            isblock = false
            EventsUtils.Event(Events.toContentUI, UIScreenResult.Create(context, idLesson, dataFinal))
        } catch (e: Exception) {Logger.send(e)}
    }

    private fun hideProgress() {
        if (progressEnding != null) {
            progressEnding?.hide()
            // Clearing the reference lets a later showProgress create a fresh dialog, and makes
            // repeated calls harmless.
            progressEnding = null
        }
    }

    // Periodically sends pending answers and, once the test is finished, reloads the lessons before showing the result
    internal var service : RepeatingTask = object : RepeatingTask() {
        // The interval is shorter while waiting for the final reload.
        override fun getTimeout(): Int = if (isWaitFinal) 500 else 1000

        override fun process() {
            try {
                synchronized<Unit>(sending) {
                    // synchronized is inline, so this return leaves process itself; nothing
                    // happens until the test data has arrived.
                    if (data == null) return

                    // After the end date, pending sending is dropped and the same tick falls
                    // through to the isWaitFinal branch. dataFinal is replaced only the first
                    // time, so a response stored earlier is kept.
                    if (testEndDate != null && testEndDate!!.before(TimeUtils.getNow())) {
                        if (!isWaitFinal)
                            dataFinal = DataResultDynamic()
                        isWaitFinal = true
                        isSending = false
                        isNeedSend = false
                    }

                    // At most one answer post is in flight at a time.
                    if (isSending) return
                    else if (isNeedSend) {
                        // Cleared before the post starts, so answers queued during the request set
                        // it again and trigger another post with the full list.
                        isNeedSend = false
                        isSending = true
                        LessonsApi.LessonTestPOST.SendWithCallback(object : ResponseCallback<DataResultDynamic> {
                            override fun onError(response: Response<DataResultDynamic>) {
                                // A missing code or any code of 500 or more is retried: isNeedSend
                                // is restored for the next tick. Any other code except 403, such
                                // as 400, leaves the screen. A 403 is treated as the end of the
                                // test and uses the error response as the result data.
                                if (response.data.code_raw.let { it == null || it >= 500 }) {
                                    isSending = false
                                    isNeedSend = true
                                    isEndRequest = false
                                }
                                else if (response.data?.code_raw ?: -1 != 403) {
                                    isblock = false
                                    EventsUtils.Event(Events.requestBack)
                                }
                                else {
                                    showProgress()
                                    dataFinal = response.data
                                    isWaitFinal = true
                                    isSending = false
                                    isNeedSend = false
                                }
                            }
                            override fun onSuccess(response: Response<DataResultDynamic>) {
                                // Only a response flagged as finished moves to the final stage.
                                // Otherwise the flags are reset, and the next tick posts again if
                                // more answers were queued.
                                if (response.data.getBoolean(false, LessonsApi.isFinished) == true) {
                                    dataFinal = response.data
                                    isWaitFinal = true
                                }
                                isEndRequest = false
                                isSending = false
                            }
                        }, idLesson, sending)
                    }
                    else if (isWaitFinal) {
                        // Prevents overlapping lessons requests. A failed request clears the
                        // guard, so it is retried on the next 500 ms tick.
                        if (isSendingFinal) return
                        isSendingFinal = true
                        LessonsApi.Lessons.SendWithCallback(object : ResponseCallback<DataResultDynamic> {
                            override fun onSuccess(response: Response<DataResultDynamic>) {
                                finalAction()
                                isSendingFinal = false
                            }
                            override fun onError(response: Response<DataResultDynamic>) {isSendingFinal = false}
                        }, *argsFinal)
                    }
                }
            } catch (e: Exception) {Logger.send(e)}
        }
    }

    private var progressEnding : ProgressDialogView<*>? = null
    private fun showProgress() {
        // Creates the dialog only when none is showing, so finishing the last question and a 403
        // response do not stack dialogs.
        if (progressEnding == null) {
            progressEnding = ProgressDialogView<java.io.Serializable>(context)
            progressEnding?.setTitle(ScreenUtils.getStr("lessons_test_save_results"))
            progressEnding?.show()
        }
    }

    /**
     * isSending is true while an answer post is in flight. isNeedSend is true when sending holds
     * answers that have not been posted yet.
     */
    private var isSending : Boolean = false
    private var isNeedSend : Boolean = false
    private var isEndRequest: Boolean = false

    /**
     * Returns true, blocking back, while isblock is set, and shows a confirm dialog. Confirming
     * clears isblock and requests back again, which then passes.
     */
    override fun isBlockBack(): Boolean {
        if (isblock) DialogMessage.show(context, ScreenUtils.getStr("lessons_close_test"),
                ScreenUtils.getStr("lessons_close_test_text"),
                false, ScreenUtils.getStr("yes").toUpperCase(), {
            isblock = false
            EventsUtils.Event(Events.requestBack)
        }, null, null)
        return isblock
    }

    override val request : Request<DataResultDynamic> get() = LessonsApi.LessonTestGET

    /**
     * The test is fetched with LessonTestGET for idLesson.
     */
    override val args: Array<Any> get() = Request.Args(idLesson)

    override fun getTitle(): CharSequence = ScreenUtils.getStr("lessons_test")

    /**
     * For idLesson 42 this gives "/lessons/42/test"; a null id gives "/lessons/null/test".
     */
    override fun getInAppUrl(): String = "/lessons/$idLesson/test"

    override fun canNavigateToInAppUrl(): Boolean = true

    override fun getIcons(): ArrayList<DataShellIcon>? = null

    override fun getInAppContent(): String? = null

    override fun getInAppName(): String? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The polling task runs only while the view is attached.
        service.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        service.stop()
        // Dismisses any saving dialog so it does not outlive the screen.
        hideProgress()
    }

    override fun handle(event: Int, args: Any?) {
        super.handle(event, args)

        // Handles a failed test load. Only code 423 leads to a retry path: the lessons are
        // reloaded, the lesson with the same id is found in sectionList/{index}/lessonList, and
        // LessonHelper.tryRunTest is run for it. A missing code counts as 0 and, like every other
        // code, leaves the screen. If the lesson is not found, nothing further happens.
        if (LessonsApi.LessonTestGET.hasErrorEvent(event)) {
            val args2 = LessonsApi.LessonTestGET.getResultFromParam(args)
            // Ignores load errors that belong to a different lesson id.
            if (args2.args[0] == idLesson) {
                setProgressOnly()
                if ((args2.data as DataResultDynamic).code_raw ?: 0 != 423) {
                    isblock = false
                    EventsUtils.Event(Events.requestBack)
                } else {
                    LessonsApi.Lessons.SendWithCallback(object : ResponseCallback<DataResultDynamic> {
                        override fun onSuccess(response: Response<DataResultDynamic>) {
                            val lesson = response.data.searchItem("sectionList", "{index}", "lessonList",
                                    DataResultDynamic.ItemFilter{it, i -> it.getInteger(0, "id") == idLesson })
                            if (lesson != null)
                                LessonHelper.tryRunTest(context, lesson, false)
                        }
                        override fun onError(response: Response<DataResultDynamic>) {
                            isblock = false
                            EventsUtils.Event(Events.requestBack)
                        }
                    })
                }
            }
        }
    }

    /**
     * Restores the last attempt. Each stored entry with a non-null id and at least one answer is
     * queued, and currentQuestion advances by one per restored entry, whatever question id it
     * names. For example, 5 questions with 2 restored entries opens the third question. With all 5
     * restored, isNeedSend is set, the service posts them, and setup shows the saving dialog.
     */
    override fun onSetValue(value: DataResultDynamic) {
        data = value
        nextTryDate = data!!.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "nextTryDate")
        currentQuestion = 0
        // Judging by the fallback used with getLength at 291, the leading argument appears to be
        // the default returned when the path is missing.
        countQuestions = data!!.getLength(0, "questionList")

        val countSending = data!!.getLength(null, "lastAttempt", "answersData", "questionList") ?: 0
        if (countSending > 0) {
            for (i in 0 until countSending) {
                val id = data!!.getInteger(null, "lastAttempt", "answersData", "questionList", i, "id")
                val countAnswersSending = data!!.getLength(null, "lastAttempt", "answersData", "questionList", i, "answerIds") ?: 0
                if (countAnswersSending > 0 && id != null) {
                    currentQuestion++
                    val selection = DataAnswerSelection()
                    selection.id = id
                    selection.answerIds = ArrayList()
                    for (j in 0 until countAnswersSending)
                        selection.answerIds!!.add(data!!.getInteger(null, "lastAttempt", "answersData", "questionList", i, "answerIds", j))
                    sending.add(selection)
                }
            }
        }
        if (currentQuestion >= countQuestions)
            isNeedSend = true

        setup()
    }

    /**
     * Past the last question, no list is built; only the saving dialog is shown while the service
     * posts the answers.
     */
    private fun setup() {
        if (currentQuestion < countQuestions) {
            setupList()
        } else {
            showProgress()
        }
    }

    /**
     * Builds the rows in order: title, a countdown only when testEndDate is known, the question
     * text, then the answers labelled 'a' + i (index 2 gives 'c'). All answers start unchecked.
     */
    private fun setupList() {
        if (data != null) {
            currentId = data!!.getInteger(0, "questionList", currentQuestion, "id")
            currentMultiple = data!!.getBoolean(false, "questionList", currentQuestion, "isMultiple")!!
            val countAnswers = data!!.getLength(0, "questionList", currentQuestion, "answerList")!!
            val number = data!!.getInteger(1, "number")
            val name = data!!.getString("", "name")
            testEndDate = data!!.getDate("yyyy-MM-dd\'T\'HH:mm:ssZ", "lastAttempt", "testEndDate")

            // A new list for each question, so check states never carry over.
            list = java.util.ArrayList()
            list.add(DataItemTitle(name, number))
            val endDate = testEndDate
            if (endDate != null)
                list.add(DataItemCount(currentQuestion, countQuestions, endDate))
            list.add(DataItemQuestion(data!!.getString("", "questionList", currentQuestion, "text")))
            for (i in 0 until countAnswers)
                list.add(DataItemAnswer(data!!.getInteger(0, "questionList", currentQuestion, "answerList", i, "id"),
                        'a' + i, data!!.getString("", "questionList", currentQuestion, "answerList", i, "text"), false))

            // On the last question the button reads as complete. For example, with 5 questions
            // this happens at index 4.
            if (currentQuestion != (countQuestions - 1))
                button.setText(ScreenUtils.getStr("lessons_test_next_question"))
            else
                button.setText(ScreenUtils.getStr("lessons_test_next_complete"))

            listView.setAdapter(list)
        }
    }

}
