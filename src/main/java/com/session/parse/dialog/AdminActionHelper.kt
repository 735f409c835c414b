/*
 * Builds a developer menu of DialogButton items and shows it as a two-column grid dialog.
 * perform(context) drops every button whose validator returns false and passes the rest to
 * perform(context, list), which renders the grid. A tap runs the button's listener and closes the
 * grid. A long press runs its longClick handler, if it has one. The "Еще" button opens a second
 * grid of further buttons through the same perform. Shared state lives in traceStarted, which
 * tells the trace buttons apart, and in lastChosenUrls, a persisted list of recently opened URLs.
 */
package com.session.parse.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Debug
import com.session.core.BaseApp
import com.session.core.Core
import com.session.core.Notifications
import com.session.core.Urls
import com.session.core.dialog.DialogArrayList
import com.session.core.dialog.DialogBuilderLayout
import com.session.core.dialog.DialogBuilderStyle
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.DialogWidth
import com.session.core.dialog.ProgressDialogView
import com.session.core.dialog.showProgress
import com.session.core.extensions.addTextWatcher
import com.session.core.extensions.copyToClipboard
import com.session.core.extensions.displayHeight
import com.session.core.extensions.getStr
import com.session.core.extensions.hideProgress
import com.session.core.extensions.notEmpty
import com.session.core.extensions.showProgress
import com.session.core.extensions.withMaxLength
import com.session.core.interfaces.DataItemSetting
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.api
import com.session.core.interfaces.parseHelper
import com.session.core.runUrl
import com.session.core.ui.UIEditor
import com.session.core.ui.UIShell
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.ui.shell.nav.fullInAppUrl
import com.session.core.utils.CoreStarter
import com.session.core.utils.LoggerCore
import com.session.core.utils.Tags
import com.session.core.utils.Tests
import com.session.core.utils.UserHelper
import com.session.core.utils.ViewHelper
import com.session.core.utils.medium
import com.garraria.AppFlags
import com.garraria.CharsStyler
import com.garraria.HistoryHelper
import com.garraria.Logger
import com.garraria.RealSizes
import com.garraria.ThreadHelper
import com.garraria.chars
import com.garraria.modules.Helpers
import com.garraria.recycle.UIArrayRecycle
import com.garraria.setting.SettingHelper
import com.garraria.updater.Request
import java.io.Serializable

object AdminActionHelper {

    /**
     * Set by the start and stop trace buttons so that each of their validators shows only the
     * action that applies to the current tracing state.
     */
    internal var traceStarted = false

    /**
     * Visible only while the test domain is off; the domain change itself is left to
     * DialogCustomDomain.
     */
    private val itemTestBD = DialogButton("На тестовую", validator = { !Core.TestDomain.get() }) { DialogCustomDomain(it).show() }
    /**
     * The flag is saved before the user cache is cleared and the splash screen is opened, so the
     * next start reads the release setting.
     */
    private val itemReleaseBD = DialogButton("На боевую", validator = { Core.TestDomain.get() }) {
        Core.TestDomain.save(false)
        Core.cleanUserCache(tag = "db")
        CoreStarter.Splash(it)
    }
    /**
     * Shows the navigation history as small black text; pressing OK clears that history.
     */
    internal val itemNav = DialogButton("Навигация") {
        DialogMessage.show(it, "Навигация", "", false, "OK") {
            HistoryHelper.clear()
        }.addScrollableString(CharsStyler.simple(HistoryHelper.toHistoryString(), 10, Color.BLACK), displayHeight - RealSizes.d250).deleteImageBlock()
    }

    /**
     * A tap shows every recent log entry with a search box; a long press shows only entries
     * containing "ErrorScripts". Both build the lists on the executeHttp worker and build the UI
     * in its completion callback.
     */
    @SuppressLint("DefaultLocale")
    private val itemLogs = DialogButton("Логи", longClick = { context ->
        showProgress()
        val logList1 = ArrayList<CharSequence>()
        val logList2 = ArrayList<String>()
        ThreadHelper.executeHttp({
            // The entries are taken in reverse of the queue's order.
            logList2.addAll(LoggerCore.queueLastLog.reversed().filter { it.contains("ErrorScripts") })
            // Each display line is capped at 500 characters, while logList2 keeps the full text
            // that clicks show and copy.
            logList2.forEach { logList1.add(chars().size(9).color(Color.BLACK).text(it.withMaxLength(500))) }
            logList1
        }
        ) {
            hideProgress()
            val recycle = UIArrayRecycle(context)
            recycle.setAdapter(logList1)
            recycle.setOnItemClick { _, i, _ ->
                showDataText(context, logList2[i])
            }
            recycle.setOnItemLongClick { _, i, _ ->
                logList2[i].copyToClipboard(true)
            }
            DialogMessage.show(context, "Log Scripts", "", false, "OK") {

            }.addCustomView(recycle, displayHeight - RealSizes.d250).deleteImageBlock().setWidthStyle(DialogWidth.Big)
        }
    }) { context ->

        ProgressDialogView<Serializable>(context).let { progressDialogView ->

            progressDialogView.show()
            // The two lists are filled in the same order, so a row index in logList1 picks the
            // matching raw entry in logList2.
            val logList1 = ArrayList<CharSequence>()
            val logList2 = ArrayList<String>()

            // Without a current screen URL nothing is highlighted. The trailing newline makes the startsWith
            // check match only entries whose first line is exactly that URL, not longer URLs that
            // share it as a prefix.
            val currentUrl = BaseApp.currentScreen?.fullInAppUrl?.let { it + "\n" }

            // The lambda's return value is the result handed to the completion callback.
            ThreadHelper.executeHttp({
                logList2.addAll(LoggerCore.queueLastLog.reversed())
                logList2.forEach {
                    // Lines logged for the current screen are highlighted
                    logList1.add(if (currentUrl != null && it.startsWith(currentUrl)) chars().medium().size(10).color(Color.BLACK).text(it.withMaxLength(500)) else chars().size(9).color(Color.BLACK).text(it.withMaxLength(500)))
                }
                logList1
            }
            ) {
                // The progress view is hidden before the result dialog is built.
                progressDialogView.hide()
                val recycle = UIArrayRecycle(context)
                recycle.setAdapter(logList1)
                // A tap opens the full, untruncated entry with a share button; a long press copies
                // it to the clipboard.
                recycle.setOnItemClick { v, index, _ ->
                    DialogMessage.show(context, "Detail", "", false, "OK", {}, "post_share".getStr().uppercase()) {
                        CoreStarter.Share(context, "", logList2[index])
                    }.addScrollableString(CharsStyler.simple(logList2[index], 11, Color.BLACK), displayHeight - RealSizes.d250).deleteImageBlock().setWidthStyle(DialogWidth.Big)
                }
                recycle.setOnItemLongClick { v, it, _ ->
                    logList2[it].copyToClipboard(true)
                }

                // Typing any non-empty text installs a case-insensitive substring filter on the
                // styled rows; clearing the text removes the filter.
                val editor = UIEditor(context)
                editor.setupTheme(UIEditor.Theme.BLACK)
                editor.setHintText("поиск")
                editor.addTextWatcher { text ->
                    text.toString().notEmpty()?.let {
                        recycle.setFilter { _, any ->
                            return@setFilter any is CharSequence && any.contains(it, true)
                        }
                    } ?: recycle.setFilter(null)
                }

                DialogMessage.show(context, "Log", "", false, "OK") {
                }.addCustomView(editor, DialogBuilderStyle(DialogBuilderLayout(top = RealSizes.d0, bottom = RealSizes.d30)))
                    .addCustomView(recycle, displayHeight - RealSizes.d250)
                    .deleteImageBlock()
                    .setWidthStyle(DialogWidth.Big)
            }
        }
    }

    /**
     * Shown only to a super developer who is also an admin; a tap opens the scripts screen and a
     * long press opens the iOS scripts screen.
     */
    private val itemScripts = DialogButton(
        "Скрипты", validator = {
            Core.SuperDeveloper.get() && parseHelper.isAdmin()

        },
        longClick = {
            "/admin/iosscripts".runUrl()
        }
    ) {
        "/admin/scripts".runUrl()
    }

    /**
     * Recently chosen URLs, persisted as a solid-file setting and capped at three by
     * addToLastUrlsList.
     */
    internal var lastChosenUrls = SettingHelper.Storage.Create("AdminActionHelper_LastChosedUrls", arrayListOf<String>()).apply { cacheType = SettingHelper.CacheType.SolidFile }

    /**
     * Moves the URL to the end and drops entries from the front beyond three. Example: [a,b,c]
     * plus b gives [a,c,b]; then plus d gives [a,c,b,d], which trims to [c,b,d].
     */
    private fun addToLastUrlsList(url: String) {
        lastChosenUrls.get().apply {
            remove(url)
            add(url)
            while (count() > 3) removeAt(0)
            lastChosenUrls.save()
        }
    }

    /**
     * Lists every known and example URL, sorted, with the recent URLs in bold at the top; a tap
     * opens the URL and a long press fires a test push notification for it.
     */
    private val itemInAppUrls = DialogButton("InAppUrls") {
        DialogArrayList(it).apply {
            setTitle("Переход по урлу")
            val arrayList = ArrayList<Any>()
            arrayList.addAll(Urls.allUrls)
            arrayList.addAll(Urls.exampleUrls)
            arrayList.sortBy { item -> item.toString() }
            // Each recent URL is inserted at index 0, so the last one added comes first. Example:
            // [c,b,d] displays as d, b, c. The same URLs also appear again in the sorted part.
            lastChosenUrls.get().forEach { lastChosenUrl -> arrayList.add(0, chars().medium().text(lastChosenUrl)) }
            // Height is one d50 row per item, capped at eight rows plus d40. Example: 5 items give
            // 5·d50, and 20 items give 8·d50+d40.
            setDataFiltered(arrayList, Math.min(RealSizes.d50 * 8 + RealSizes.d40, RealSizes.d50 * arrayList.size))
            listView.setOnItemClick { v, index, any ->
                val url = any.toString()
                // URL templates get their placeholders filled in before opening
                if (listOf("%d", "%s").any { url.contains(it) })
                    // Templates with %d or %s are filled in first, and only the edited URL is
                    // recorded and opened. The outer it here is the button's context.
                    parseHelper.showDialogEditUrl(v.context, url) { url ->
                        addToLastUrlsList(url)
                        Urls.runAnyUrl(it, url)
                    }
                else {
                    addToLastUrlsList(url)
                    Urls.runAnyUrl(v.context, url)
                }
                // Runs right after the edit dialog is started, not after it finishes.
                hide()
            }
            listView.setOnItemLongClick { v, index, any ->
                val url = any.toString()
                if (listOf("%d", "%s").any { url.contains(it) })
                    // Template URLs are edited first; the push then uses the edited URL as both
                    // its link and its text.
                    parseHelper.showDialogEditUrl(v.context, url) {
                        Notifications.onPushReceived(it, null, "Test", it, "https://klike.net/uploads/posts/2018-07/1531483091_1.jpg", "https://klike.net/uploads/posts/2018-07/1531483091_1.jpg")
                    }
                else Notifications.onPushReceived(url, null, "Test", url, "https://klike.net/uploads/posts/2018-07/1531483091_1.jpg", "https://klike.net/uploads/posts/2018-07/1531483091_1.jpg")

                hide()
            }
        }.show()
    }

    internal val itemLifeView = DialogButton("LifeView", validator = {
        Core.SuperDeveloper.get()
    }) {
        "/admin/lifeview".runUrl()
    }

    /**
     * Visible only while sending is off; this button can switch it on but not off.
     */
    private val itemSendLogs = DialogButton("Отправлять все логи юзера", validator = {
        !Logger.IsSendAlways
    }) { Logger.IsSendAlways = true }

    /**
     * Each row shows the tag's name and id, with the tag's current value as the row value.
     */
    private val itemTags = DialogButton("Тэги") {
        val list = ArrayList<DataItemSetting>()
        val tags = Tags.values()
        for (tag in tags) {
            list.add(DataItemSetting(CharsStyler.create(tag.name).append("\n").appendWithSize(tag.id.toString(), 14).get(), null).apply {
                value = tag.get().toString()
            })
        }

        DialogArrayList(it).apply {
            setTitle("Тэги")
            // Height is half the tag count rounded up, capped at 8, times d55. Example: 11 tags
            // give 6·d55.
            setDataFiltered(list, Math.min(8, Math.ceil(list.count() / 2.0).toInt()) * RealSizes.d55)
            // Rows are built in the order of Tags.values(), so the row index picks the tag whose
            // local value is flipped.
            listView.setOnItemClick { v, it, _ ->
                tags.getOrNull(it)?.let { st ->
                    api.userApi.requestTags.setTagLocal(st.id, !st.get())
                }
                hide()
            }
            show()
        }
    }

    private val itemTests = DialogButton("Тесты") {

        val list = ArrayList<DataItemSetting>()

        // Reflection reads these Boolean fields with get(null), which needs them to be static.
        // Descriptions for fields of both classes come from Tests.descriptionMap.
        val listBoolean1 = Tests::class.java.declaredFields.filter { it.type == Boolean::class.java }
        val listBoolean2 = AppFlags::class.java.declaredFields.filter { it.type == Boolean::class.java }
        val map = Tests.descriptionMap

        listBoolean1.forEach { field ->
            list.add(DataItemSetting(map[field.name]?.let { CharsStyler.create(field.name).append("\n").appendWithSize(it, 14).get() } ?: field.name, null).apply {
                value = field.get(null)?.toString() ?: ""
            })
        }

        listBoolean2.forEach { field ->
            list.add(DataItemSetting(map[field.name]?.let { CharsStyler.create(field.name).append("\n").appendWithSize(it, 14).get() } ?: field.name, null).apply {
                value = field.get(null)?.toString() ?: ""
            })
        }

        DialogArrayList(it).apply {
            setTitle("Тесты")
            setDataFiltered(list, Math.min(list.count(), 8) * RealSizes.d55)
            // Indices below the count of Tests fields map to Tests; higher ones map to AppFlags.
            // Example: with 5 Tests fields, index 7 is AppFlags field 2. The field is toggled,
            // every UIShell is redrawn and the row is updated.
            listView.setOnItemClick { v, it, any ->
                (listBoolean1.getOrNull(it) ?: listBoolean2.getOrNull(it - listBoolean1.size))?.let { field ->
                    val value = !(field.get(null) as Boolean)
                    field.set(null, value)
                    ViewHelper.SearchChildren(UIShell::class.java, null).forEach { it.invalidate() }
                    if (any is DataItemSetting)
                        any.value = value.toString()
                    listView.update(any)
                }
            }
            show()
        }
    }

    /**
     * Does nothing without an access token; the refresh token is appended only when one is
     * present.
     */
    internal val itemCopyToken = DialogButton("Copy token url") {
        val token = Core.token.get()
        val refreshToken = Core.refreshToken.get()
        token?.let { "https://${BaseApp.current.domain}/logintoapp?token=$it${refreshToken?.let { "&refresh_token=$it" } ?: ""}".copyToClipboard(true) }
    }

    private val itemChooseUser = DialogButton("Выбрать пользователя") {
        UserHelper.showUserList(it, true)
    }

    internal val itemMultiUser = DialogButton("MultiUser", validator = {
        !UserHelper.hasMultiUser.get()
    }) { UserHelper.hasMultiUser.save(true) }

    private val itemSpeedStat = DialogButton("Статистика скорости") { Urls.runAnyUrl(it, "/admin/speedstat") }

    internal val itemExit = DialogButton("Выйти из админа") { Core.developer.save(false) }

    internal val itemSettings = DialogButton("Еще") { "/admin".runUrl() }

    /**
     * Copies a link only when the current screen of the UINavShell implements IScreenGetUrl.
     */
    private val itemCopyUrl = DialogButton("Копировать урл") {
        ViewHelper.SearchInActivity(it, UINavShell::class.java)?.let { (it.currentView as? IScreenGetUrl)?.fullInAppUrl?.let { inAppUrl -> "https://${BaseApp.current.domain}$inAppUrl".copyToClipboard(true) } }
    }

    internal val itemBanMe = DialogButton("Забань меня!") { showProgress(api.captchaApi.banme, Request.EmptyArgs) {} }

    /**
     * Does nothing if no ICountersHelper is registered.
     */
    private val itemDumpCounters = DialogButton("Отправить лог каунтеров") { Helpers.get(ICountersHelper::class.java)?.dumpAll() }

    /**
     * Opens the secondary grid, filtered by validators in the same way as the main menu.
     */
    private val itemOther = DialogButton("Еще") {
        perform(it, listOf(itemNav, itemLifeView, itemMultiUser, itemCopyToken, itemBanMe, itemExit, itemSettings)
            .filter { item -> item.validator?.invoke() ?: true })
    }

    private val itemTraceStart = DialogButton("Start trace", validator = { Core.SuperDeveloper.get() && !traceStarted }) {
        Debug.startMethodTracing("some_trace")
        traceStarted = true
    }

    private val itemTraceStop = DialogButton("Stop trace", validator = { Core.SuperDeveloper.get() && traceStarted }) {
        Debug.stopMethodTracing()
        traceStarted = false
    }

    /**
     * The grid has two columns and a height of the row count (items halved, rounded up) times d60.
     * Example: 15 items give 8·d60.
     */
    @JvmStatic
    internal fun perform(context: Context, list: List<DialogButton>) {
        DialogArrayList(context).apply {
            setTitle("Admin")
            listView.setGrid(2)
            setData(list, Math.ceil(list.count() / 2.0).toInt() * RealSizes.d60)
            listView.setOnItemClick { v, it, any ->
                (any as? DialogButton)?.listener?.invoke(v.context)
                hide()
            }
            listView.setOnItemLongClick { v, it, any ->
                (any as? DialogButton)?.longClick?.invoke(v.context)?.also { hide() }
            }
            show()
        }
    }

    /**
     * Shows toString() of the value in a scrollable dialog with a share button.
     */
    fun showDataText(context: Context, some: Any) {
        val text = some.toString()
        DialogMessage.show(context, "Detail", "", false, "OK", {}, "post_share".getStr().uppercase()) {
            CoreStarter.Share(context, "", text)
        }.addScrollableString(CharsStyler.simple(text, 11, Color.BLACK), displayHeight - RealSizes.d250).deleteImageBlock()
    }

    /**
     * Buttons without a validator are always shown; the rest appear only when their validator
     * returns true.
     */
    @JvmStatic
    fun perform(context: Context) {
        perform(context, listOf(
            itemTestBD, itemReleaseBD, itemLogs, itemScripts, itemInAppUrls, itemSendLogs, itemTags, itemTests,
            itemSpeedStat, itemCopyUrl, itemDumpCounters, itemTraceStart, itemTraceStop, itemChooseUser, itemOther
        ).filter { it.validator?.invoke() ?: true })
    }
}
