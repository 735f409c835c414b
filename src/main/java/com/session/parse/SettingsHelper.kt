/*
 * Builds the developer settings menu as a list of DataItemSetting entries, each pairing a label
 * (sometimes with a value text) with a click action that opens a screen, shows a dialog or flips a
 * stored flag. Core.Developer gates the whole menu, and inside it
 * ParseConfigHelper.IsAdvancedUser, IsAdmin and Core.SuperDeveloper gate further groups. Plugins
 * implementing ICustomSettingsListGetter append their own entries. Actions that change state send
 * RequestUpdateSettings so the list can be rebuilt with current values.
 */
package com.session.parse

import com.parse.ParseUser
import com.session.core.Core
import com.session.core.Events
import com.session.core.api.getRequestProfile
import com.session.core.extensions.getStr
import com.session.core.extensions.hideProgress
import com.session.core.extensions.showProgress
import com.session.core.interfaces.DataItemSetting
import com.session.core.interfaces.ICustomSettingsListGetter
import com.session.core.sendEvent
import com.session.core.toContent
import com.session.parse.dialog.DialogParseLogin
import com.session.parse.dialog.DialogSuperAdmin
import com.session.parse.ui.UIScreenAdminAllFiles
import com.session.parse.ui.UIScreenAdminDevs
import com.session.parse.ui.UIScreenAdminIssues
import com.session.parse.ui.UIScreenParseAllLogs
import com.session.parse.ui.UIScreenParseConfigs
import com.session.parse.ui.UIScreenParseErrorHistory
import com.session.parse.ui.UIScreenParseLogs
import com.session.parse.ui.UIScreenParseSupportMessages
import com.session.parse.ui.UIScreenParseUsers
import com.garraria.EventsUtils
import com.garraria.modules.Helpers

object SettingsHelper {
    /**
     * Event id resolved once, on first access, through EventsUtils.Id; it is sent after any action
     * whose result changes what the list displays.
     */
    val RequestUpdateSettings: Int by lazy { EventsUtils.Id("RequestUpdateSettings") }

    /**
     * Builds a fresh list on each call and reads every flag at build time, so value texts such as
     * yes/no are only correct until a flag changes. Entries keep the order of the adds:
     * advanced-user screens, the crash item, plugin entries, users, the Parse user, then either
     * the super-developer group or the single DialogSuperAdmin entry.
     */
    @JvmStatic fun List(): ArrayList<DataItemSetting> {
        val list = ArrayList<DataItemSetting>()
        if (Core.Developer.get()) {
            if (ParseConfigHelper.IsAdvancedUser()) {
                // support
                list.add(DataItemSetting(getStr("support")) { toContent(UIScreenParseSupportMessages.Create(it.context)) })
                // my logs
                list.add(DataItemSetting("Мои логи") { EventsUtils.Event(Events.toContentUI, UIScreenParseLogs.Create(it.context, getRequestProfile().cacheData?.member_id ?: "")) })
                list.add(DataItemSetting("Все логи") { EventsUtils.Event(Events.toContentUI, UIScreenParseAllLogs(it.context)) })
                list.add(DataItemSetting("Files") { toContent(UIScreenAdminAllFiles(it.context)) })

                list.add(DataItemSetting("Issues") { toContent(UIScreenAdminIssues(it.context)) })
                list.add(DataItemSetting("Devs") { toContent(UIScreenAdminDevs(it.context)) })


            }
            // Throws from the click handler on purpose to trigger a test crash.
            list.add(DataItemSetting("Crash me baby") { throw Exception("Test crash!") })

            // custom plugins
            for (plugin in Helpers.plugins(ICustomSettingsListGetter::class.java)) {
                // A plugin whose list is null adds nothing; non-null lists are appended in plugin
                // order, ahead of the admin and Parse entries.
                plugin.list?.let { list.addAll(it) }
            }


            if (ParseConfigHelper.IsAdmin()) {
                // кнопка пользователи
                list.add(DataItemSetting("Пользователи") { toContent(UIScreenParseUsers(it.context)) })
            }
            
            // инфа по парсу
            list.add(DataItemSetting("Parse User", ParseUser.getCurrentUser()?.username ?: "") {
                val dialog = DialogParseLogin(it.context)
                // Progress is shown before logInInBackground and hidden in its completion callback
                // whatever the outcome, because both the user and the error are ignored. The
                // refresh event then rebuilds this entry, so the username value updates after a
                // successful login.
                dialog.callback = { login, password ->

                    showProgress()
                    ParseUser.logInInBackground(login, password) { _, _ ->
                        hideProgress()
                        sendEvent(RequestUpdateSettings)
                    }
                }
                dialog.show()
            })

            // секретные функции
            if (Core.SuperDeveloper.get()) {
                // конфиги парса
                list.add(DataItemSetting("Конфиги") { toContent(UIScreenParseConfigs.Create(it.context)) })
                // список ошибок
                list.add(DataItemSetting("Ошибки") { toContent(UIScreenParseErrorHistory.Create(it.context)) })
                // быстро удалять старое на парсе?
                val fastAdminRemoveOld_str = if (Core.FastAdminRemoveOld.get()) getStr("yes") else getStr("no")
                // Toggles the stored flag by saving its negation, then requests a refresh because
                // the yes/no text was computed when the list was built.
                list.add(DataItemSetting("Быстрая очистка parse-базы", fastAdminRemoveOld_str) {
                    Core.FastAdminRemoveOld.save(!Core.FastAdminRemoveOld.get())
                    sendEvent(RequestUpdateSettings)
                })
                //удалять все логи ?
                val adminRemoveAllUsersLogs_str = if (Parse.AdminRemoveAllUsersLogs.get()) getStr("yes") else getStr("no")
                // Same toggle-then-refresh pattern, applied to Parse.AdminRemoveAllUsersLogs.
                list.add(DataItemSetting("Удалять все логи юзеров", adminRemoveAllUsersLogs_str) {
                    Parse.AdminRemoveAllUsersLogs.save(!Parse.AdminRemoveAllUsersLogs.get())
                    sendEvent(RequestUpdateSettings)
                })

                // Clears SuperDeveloper and refreshes, so the next build shows the
                // DialogSuperAdmin entry in place of this group.
                list.add(DataItemSetting("Выход из админа") { Core.SuperDeveloper.save(false); sendEvent(RequestUpdateSettings) })
            }
            else list.add(DataItemSetting("Еще") { DialogSuperAdmin(it.context).show() })
        }
        // The list is empty when Core.Developer is false.
        return list
    }
}
