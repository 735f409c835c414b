package com.session.parse

import com.parse.ParseUser
import com.session.core.Core
import com.session.parse.api.RequestParseConfigs
import com.session.parse.api.RequestParseLimitOffsetDynamic
import com.session.parse.api.RequestParseMemberId
import com.session.parse.api.RequestParseScreenShots
import com.session.parse.api.RequestParseSupportMessages
import com.session.parse.api.RequestParseUsers
import com.garraria.AppHolder
import com.garraria.Logger
import com.garraria.setting.SettingHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The Parse connection of the module and the requests of its admin screens.
 */
object Parse {
    const val applicationId = "YOUR_PARSE_APPLICATION_ID"

    private const val releaseServerUrl = "https://parse.backend.example/parse/"

    /**
     * With the test domain on (Core.TestDomain) and a custom domain set (Core.CustomDomain), the
     * Parse server is that domain's /parse/, as the API is its /api/; otherwise the release one.
     */
    val serverUrl: String
        get() = Core.CustomDomain.get()?.takeIf { Core.TestDomain.get() }?.trimEnd('/')?.plus("/parse/") ?: releaseServerUrl

    /**
     * Only admins can read the masterKey config; for everyone else it is blank.
     */
    val masterKey: String
        get() = ParseConfigHelper.get("masterKey") ?: ""

    /**
     * Lets the admin cleaner remove the log tables of all users.
     */
    val AdminRemoveAllUsersLogs: SettingHelper.Storage<Boolean> = SettingHelper.Storage.Create("Parse_AdminRemoveAllUsersLogs", false)

    /**
     * Started on first use; the Parse calls of the module wait for it. Every user is at least the
     * automatic (anonymous) one, so ParseUser.getCurrentUser() is never null.
     */
    val initParseJob: Job by lazy {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                com.parse.Parse.initialize(
                    com.parse.Parse.Configuration.Builder(AppHolder.get())
                        .applicationId(applicationId)
                        .server(serverUrl)
                        .build()
                )
                ParseUser.enableAutomaticUser()
            } catch (e: Throwable) {
                Logger.send("ErrorParseInit", e)
            }
        }
    }

    val parseConfigs = RequestParseConfigs("Configs")
    val parseConfigsIOS = RequestParseConfigs("ConfigsIOS")
    val parseErrorHistory = RequestParseLimitOffsetDynamic("ErrorHistory", 20)
    val parseMemberId = RequestParseMemberId()
    val parseScreenShots = RequestParseScreenShots()
    val parseSupportMessages = RequestParseSupportMessages()
    val parseUsers = RequestParseUsers()
}
