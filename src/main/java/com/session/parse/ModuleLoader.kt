/*
 * Connects the Parse backend to the app's module system. onLoad registers this object as the
 * IParseHelper, maps admin in-app URLs to private methods or screen class names, then installs
 * Logger hooks that write log rows as ParseObjects. It finally blocks until Parse initialization
 * completes, so onLoad must run before any other member here is used. The remaining overrides
 * either pass work to the config, support, log and admin helpers or save and query Parse objects
 * directly.
 */
package com.session.parse

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import androidx.annotation.Keep
import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.SaveCallback
import com.session.core.BaseApp
import com.session.core.Urls
import com.session.core.activity.BaseActivity
import com.session.core.api.requestProfile
import com.session.core.components.IComponentActivity
import com.session.core.dialog.AbstractTitleDialogView
import com.session.core.dialog.showProgress
import com.session.core.interfaces.EnumParseACL
import com.session.core.interfaces.IParseHelper
import com.session.core.toContent
import com.session.core.ui.shell.nav.IScreen
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.ui.shell.nav.getFullInAppUrl
import com.session.core.utils.Tags
import com.session.core.utils.ViewHelper
import com.session.parse.api.RequestParseLimitOffsetDynamic
import com.session.parse.dialog.AdminActionHelper
import com.session.parse.dialog.DialogEditUrl
import com.session.parse.dialog.DialogModerator
import com.session.parse.ui.UIScreenParseConfigTextEditor
import com.session.parse.ui.UIScreenParseScripts
import com.session.parse.ui.UIScreenParseScriptsIOS
import com.garraria.AppInfo
import com.garraria.DeviceIdentifier
import com.garraria.Logger
import com.garraria.TimeUtils
import com.garraria.modules.Helpers
import com.garraria.modules.IModuleLoader
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request
import com.garraria.updater.RequestList
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class ModuleLoader : IModuleLoader(), IParseHelper {
    override fun getName(): String = "Parse"
    override fun createMainComponent(activity: BaseActivity): IComponentActivity = ComponentActivityParseJobs(activity)
    override fun checkConfigs() = ParseConfigHelper.Check()

    @Keep
    private fun runnableLifeView() {
        ViewHelper.SearchInCurrentActivity(UINavShell::class.java)?.let { navShell ->
            Parse.parseConfigs.showProgress(Request.EmptyArgs) { dataParseConfigs ->
                val config = dataParseConfigs.items.firstOrNull { it.parseObject.getString("key") == "lifeView" }
                if (config != null)
                    toContent(UIScreenParseConfigTextEditor.Create(navShell.context, config))

            }
        }
    }

    /**
     * Same flow as runnableLifeView, but it picks the "scriptArray" config and opens the scripts
     * screen.
     */
    @Keep
    private fun runnableScripts() {
        ViewHelper.SearchInCurrentActivity(UINavShell::class.java)?.let { navShell ->
            Parse.parseConfigs.showProgress(Request.EmptyArgs) { dataParseConfigs ->
                val config = dataParseConfigs.items.firstOrNull { it.parseObject.getString("key") == "scriptArray" }
                if (config != null)
                    toContent(UIScreenParseScripts.Create(navShell.context, config))
            }
        }
    }

    /**
     * Reads from parseConfigsIOS instead of parseConfigs and builds the screen with its
     * constructor rather than Create.
     */
    @Keep
    private fun runnableScriptsIOS() {
        ViewHelper.SearchInCurrentActivity(UINavShell::class.java)?.let { navShell ->
            Parse.parseConfigsIOS.showProgress(Request.EmptyArgs) { dataParseConfigs ->
                val config = dataParseConfigs.items.firstOrNull { it.parseObject.getString("key") == "scriptArray" }
                if (config != null)
                    toContent(UIScreenParseScriptsIOS(navShell.context, config))
            }
        }
    }

    /**
     * Pushes the settings screen straight onto the shell without fetching any config first.
     */
    @Keep
    private fun runnableSettings() {
        ViewHelper.SearchInCurrentActivity(UINavShell::class.java)?.let { navShell ->
            navShell.addContent(UIScreenSettings(navShell.context))
        }
    }

    override fun onLoad() {
        // The helper is registered under the interface's fully qualified name as a string, so
        // lookups must use exactly this name to find this instance.
        Helpers.register("com.session.core.interfaces.IParseHelper", this)
        with(Urls) {
            // The method names come from function references, so renaming a runnable in source
            // keeps these registrations in step.
            registerUrlToMethod("/admin/scripts", this@ModuleLoader, ::runnableScripts.name)
            registerUrlToMethod("/admin/lifeview", this@ModuleLoader, ::runnableLifeView.name)
            registerUrlToMethod("/admin/iosscripts", this@ModuleLoader, ::runnableScriptsIOS.name)
            registerUrlToMethod("/admin", this@ModuleLoader, ::runnableSettings.name)
            // These screens are registered by class name strings, so renaming or moving those
            // classes breaks the route without a compile error.
            registerUrl("/admin/files", "com.session.parse.ui.UIScreenAdminAllFiles")
            registerUrl("/admin/issues", "com.session.parse.ui.UIScreenAdminIssues")
            registerUrl("/admin/crashes", "com.session.parse.ui.UIScreenParseErrorHistory")
            registerUrl("/admin/speedstat", "com.session.parse.ui.UIScreenSpeedStat")
        }
        this.initParse()
    }

    private fun initParse() {
        // Every call runs ParseConfigHelper.Check() as a side effect. It then sends when a segment
        // is given, when IsSendAlways is set, when the profile has no member id yet, or when
        // TAG_PARSELOG is on. Example: a null segment, a known member id and both flags off gives
        // false.
        Logger.isNeedSend = { segment, text, level -> ParseConfigHelper.Check(); segment != null || Logger.IsSendAlways || !requestProfile.hasMemberId() || Tags.TAG_PARSELOG.get() }
        Logger.getMemberId = { requestProfile.cacheData?.member_id }
        // Each log row goes to the named table. Optional fields such as segment, url, member_id
        // and android_version are written only when non-null. The time uses an English-locale
        // pattern with a numeric zone offset, for instance "+0200". Only tables whose name
        // contains "Error" also get "screen", the simple class names of visible IScreen children
        // joined with ";", such as "A;B".
        Logger.sendOperation = { table, text, segment, member_id ->
            val parseObject = ParseObject(table)
            parseObject.put("time", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).format(TimeUtils.getNow()))
            parseObject.put("text", text)
            segment?.apply { parseObject.put("segment", this) }
            parseObject.put("build", AppInfo.getAppVersionCode())
            parseObject.put("ua", AppInfo.getUserAgent())
            parseObject.put("app", AppInfo.getPackageName())
            BaseApp.currentScreen?.getFullInAppUrl()?.apply { parseObject.put("url", this) }
            member_id?.apply { parseObject.put("member_id", member_id) }
            Build.VERSION.RELEASE?.apply { parseObject.put("android_version", "$this ${AppInfo.getDeviceName()}") }
            parseObject.put("account", "")
            parseObject.put("device", DeviceIdentifier.ID())
            if (table.contains("Error"))
                parseObject.put("screen", ViewHelper.SearchChildren(IScreen::class.java, null).joinToString(";") { it::class.java.simpleName })

            parseObject.saveInBackground()
        }
        // Wait until Parse initialization has finished
        runBlocking { Parse.initParseJob.join() }
    }

    override fun getBitmapScreenshot(height: Int?): Bitmap? = ParseSupportHelper.getBitmapScreenshot(height)

    override fun isAdmin(): Boolean = ParseConfigHelper.IsAdmin()

    override fun sendCrashReport(segment: String, stacktrace: String): String = ParseLogHelper.sendCrashReport(segment, stacktrace)

    override fun sendSupportMessage(imageScreenshot: Bitmap?, message: String) = ParseSupportHelper.SendSupportMessage(imageScreenshot, message)

    override fun sendParseObject(table: String, data: DataResultDynamic, acl: EnumParseACL, callback: (Exception?) -> Unit) {
        // The ACL is set before any field is copied. Each top-level key of bodyJson is then copied
        // unchanged as a column.
        val parseObject = ParseObject(table).apply { setACL(createACL(acl)) }
        for (key in data.bodyJson.keys())
            parseObject.put(key, data.bodyJson.get(key))

        // On success the callback receives null; on failure it receives the save exception.
        parseObject.saveInBackground(SaveCallback { e -> callback(e) })
    }

    override fun sendLastTranslations(file: File) {
        // Runs on the IO dispatcher. It looks for the single row whose identifier is
        // "translations".
        BaseApp.launch(Dispatchers.IO) {
            val query = ParseQuery.getQuery<ParseObject>("SupportTranslations")
            query.whereEqualTo("identifier", "translations")
            // If the awaited result's first component is null, the coroutine returns without
            // saving anything. An empty list instead creates a new row with that identifier.
            val parseObject = (query.findAsync().await().first ?: return@launch).firstOrNull()
 ?: ParseObject("SupportTranslations").apply { put("identifier", "translations") }
            // The file is attached as a ParseFile and saved in the background together with the
            // row.
            parseObject.put("data", ParseFile(file))
            parseObject.saveInBackground()
        }
    }

    /**
     * Turns the callback-based file upload into a Deferred, resumed exactly once from the save
     * callback.
     */
    override fun sendParseFileAsync(file: File): Deferred<DataResultDynamic?> = BaseApp.async {
        val parseFile = ParseFile(file)
        suspendCoroutine {
            parseFile.saveInBackground(SaveCallback { ex ->
                if (ex != null)
                    // Any upload error yields null rather than an exception, so callers must treat
                    // null as failure.
                    it.resume(null)
                else
                    it.resume(DataResultDynamic().apply {
                        // setString takes the value first and the key second. The result carries
                        // the stored file's name and url.
                        setString(parseFile.name, "name")
                        setString(parseFile.url, "url")
                    })
            })
        }
    }

    override fun showAdminMenu(context: Context) {
        AdminActionHelper.perform(context)
    }

    override fun showDataText(context: Context, some: Any) {
        AdminActionHelper.showDataText(context, some)
    }

    override fun showAdminLogin(context: Context) {
        DialogModerator(context).show()
    }

    /**
     * Builds a paged request over the given table, with limit as the page size passed to
     * RequestParseLimitOffsetDynamic.
     */
    override fun createRequestParseLimitOffsetDynamic(table: String, limit: Int): RequestList<DataResultDynamic> = RequestParseLimitOffsetDynamic(table, limit)

    /**
     * The dialog is shown right away and also returned, so the caller can keep a reference to it.
     */
    override fun showDialogEditUrl(context: Context, url: String, body: String?, showSkip: Boolean, onSelect: ((String) -> Unit)?): AbstractTitleDialogView = DialogEditUrl(context, url, body, showSkip, onSelect).apply { show() }

    override fun checkConfigsStorageAndUpdates() = ParseConfigHelper.checkConfigsStorageAndUpdates()
}
