/*
 * Shows a list of lessons for one folder, or the top level when folderId is null, loaded
 * asynchronously from LessonsApi.LessonsV2 with the filterMy flag. Action listeners registered on
 * the list drive every row interaction. Clicking a folder pushes a new screen of this same class.
 * Buying a lesson or a topic first asks for confirmation through showSureDialog, then runs a
 * request behind a progress dialog and refreshes the list. Playing a lesson resumes an unfinished
 * test, opens slide playback, or opens an audio player, checked in that order.
 */
package com.session.lessons.ui.lessons2

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.session.core.Events
import com.session.core.toContent
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.interfaces.IAudioHelper
import com.session.core.interfaces.IBillingHelper
import com.session.core.interfaces.ISubscriptionHelper
import com.session.core.interfaces.Param
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.core.utils.PaintsSessia
import com.session.lessons.LessonHelper
import com.session.lessons.SlidesAudioLauncher
import com.session.lessons.api.lessons.LessonsApi
import com.garraria.CharsStyler
import com.garraria.EventsUtils
import com.garraria.ScreenUtils
import com.garraria.jsonobj.JSONArray
import com.garraria.modules.Helpers
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.ListVisualizer
import java.util.Locale

class UIScreenLessonsV2(context: Context, val folderId: Int?, private val filterMy: Boolean) : BaseScreen(context) {
    companion object {
        init {
            // The companion init runs when the class is first initialized, before any constructor
            // call, so both subtype-to-row mappings exist before this screen's list is filled.
            ListVisualizer.Register(LessonsApi.SubtypeLessons2Lesson, { c -> UIItemLesson2(c) })
            ListVisualizer.Register(LessonsApi.SubtypeLessons2LessonAvailable, { c -> UIItemLessonAvailableV2(c) })
        }
    }


    /**
     * The single list owned by this screen; all action listeners, the initial load and the refresh
     * on attach act on it.
     */
    private val listView = UISessionRequestRecycle(context)

    init {
        listView.setActionListener(DataFolderPair.ActionClickFolder) { view, i, o ->
            if (o is DataItemDynamic) {
                // A folder item without an "id" is ignored instead of opening a folder.
                val id = o.getInteger(null, "id") ?: return@setActionListener
                openFolder(id.toInt())
            }
        }
        listView.setActionListener(LessonHelper.actionBuyLesson, { view, i, o ->
            if (o is DataItemDynamic) {
                val item = o
                val name = item.getString("", "name")
                // A missing name becomes an empty string and a missing price becomes 0; both only
                // feed the confirmation text.
                val price = item.getInteger(0, "price").toInt()
                showSureDialog(name, price, {
                    // Runs only after the user confirms, and requests the lesson's audio by its
                    // id, which falls back to 0 when missing.
                    showProgress(LessonsApi.LessonAudioV2, Args(item.getInteger(0, "id")), { data ->
                        val audioLink = data.getString(null, "audioLink")
                        // The item is marked available only when the response carries an
                        // audioLink. It is changed in place, then the adapter is reloaded so the
                        // row redraws from the new values.
                        if (audioLink != null) {
                            item.setBoolean(true, "isAvailable")
                            item.setString(audioLink, "audioLink")
                            val audioLength = data.getInteger(null, "audioLength")
                            if (audioLength != null) {
                                item.setInteger(audioLength.toInt(), "audioLength")
                            }
                        }
                        listView.reloadAdapter()
                        listView.requestUpdate()
                    }).setOnError { e ->
                        val code = e.data.code_raw
                        // Only error code 402 is handled here: it opens the no-sessions
                        // subscription dialog and returns true. A missing or different code
                        // returns false.
                        if (code == null || code.toInt() != 402) {
                            return@setOnError false
                        }
                        Helpers.get(IBillingHelper::class.java)?.subscriptionHelper?.dialogNoSessions(ISubscriptionHelper.EType.ForLessons)

                        return@setOnError true
                    }
                })
            }
        })
        listView.setActionListener(LessonHelper.actionPlayLesson) { view, i, o ->
            if (o is DataResultDynamic) {
                val item = o
                // An unfinished test takes priority over slides, and slides take priority over the
                // plain audio player. For example, an item with 3 slides and no test in progress
                // opens SlidesAudio.
                if (LessonHelper.getTestState(item) == LessonHelper.ETestState.TestInProcess) {
                    LessonHelper.tryRunTestV2(context, item, folderId, false)
                } else if (item.getJSONArray(JSONArray(), "slides").length() > 0) {
                    SlidesAudioLauncher.SlidesAudio(listView.context, item, folderId)
                } else {
                    val audioUrl = LessonHelper.getAudioUrl(item)
                    val helper = Param(
                        ScreenUtils.getStr("lessons_title"),
                        CharsStyler.create().append("\n" + item.getString("", "name")).get(), null, audioUrl)


                    // For an item with id 15 this sets "/lessons_v2/15".
                    helper.customInAppUrl = "/lessons_v2/" + item.getInteger(0, "id")!!

                    helper.hasRepeatButton = false
                    helper.hasImageShadow = true
                    helper.isAutoplay = false
                    helper.button = ScreenUtils.getStr("lessons_start_test")
                    // The start-test button passes true, whereas the in-progress branch above
                    // passes false.
                    helper.buttonListener = View.OnClickListener { v -> LessonHelper.tryRunTestV2(listView.context, item, folderId, true) }
                    helper.buttonColor = -13523446


                    // The player opens only when the audio helper is registered and returns a
                    // RelativeLayout; otherwise nothing is shown.
                    val cast: RelativeLayout? = Helpers.get(IAudioHelper::class.java)?.createPlayer(context, helper) as? RelativeLayout
                    if (cast != null) {
                        cast.tag = UIBaseNavShell.IgnoreStack
                        EventsUtils.Event(Events.toContentUI, cast)
                    }

                    TextView(context).apply {
                        PaintsSessia.SetText(this, 12, -1389735)
                        gravity = android.view.Gravity.CENTER_VERTICAL
                    }
                }
            }
        }
        listView.setActionListener(LessonHelper.actionBuyTopic, { view, i, o ->
            if (o is DataFolderHeader) {

                showSureDialog(o.name, o.wholesalePrice, {
                    // The purchase sends this screen's folderId, not a value from the header, so
                    // it buys the folder currently shown.
                    showProgress(LessonsApi.LessonsBuyTopic, Args(folderId), {
                        listView.requestUpdate()
                    }).setOnError { e ->
                        val code = e.data.code_raw
                        if (code == null || code.toInt() != 402) {
                            return@setOnError false
                        }
                        Helpers.get(IBillingHelper::class.java)?.subscriptionHelper?.dialogNoSessions(ISubscriptionHelper.EType.ForLessons)
                        return@setOnError true
                    }
                })
            }
        })

        setBackgroundColor(-656641)
        // A null folderId requests the top level, and filterMy selects which of the two root tabs
        // this list serves.
        listView.setDataAsync(LessonsApi.LessonsV2, folderId, filterMy)
        addView(listView, LPR.create().get())
    }

    private fun openFolder(id: Int) {
        // The nested screen keeps the current filterMy, so the filter carries into subfolders.
        toContent(UIScreenLessonsV2(context, id, filterMy))
    }

    private fun showSureDialog(name: String, price: Int, doYes: ((View) -> Unit)?) {
        val uiDialog = DialogMessage(context)
        uiDialog.setMessage(
            getStr("ui_screen_lessons2_buy_are_u_sure_title"),
            getStr("ui_screen_lessons2_buy_are_u_sure_message")
                .replace("%@1", name)
                .replace("%@2", price.toString()),
            true
            , getStr("ui_screen_lessons2_buy_are_u_sure_title").uppercase(Locale.getDefault()),
            { view ->
                doYes?.invoke(view)
                closeDialog(view)
            }
            , getStr("cancel").uppercase(Locale.getDefault())
            , { v -> closeDialog(v) }).show()
    }

    private fun closeDialog(v: View) {

    }

    override fun getIcons(): ArrayList<DataShellIcon>? {
        return null
    }

    override fun getTitle(): CharSequence {
        // A null folderId gives the shop title; any folder id gives the lesson title.
        return if (folderId == null) getStr("ui_lessons_v2_shop_ui_title") else getStr("ui_lessons_v2_lesson_ui_title")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The list refreshes on every attach, so coming back to this screen after a purchase or a
        // test shows current data.
        listView.requestUpdate()
    }

    override fun handle(i: Int, o: Any?) {

    }
}
