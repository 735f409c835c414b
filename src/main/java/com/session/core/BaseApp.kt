/*
 * Base Application that stores itself in AppHolder, tracks the latest activity and an activity
 * stack through lifecycle callbacks, and forwards every lifecycle event to registered components.
 * onCreate prepares storage, the application helper and the callbacks, then posts
 * otherOnCreateTasks to the main looper. That method installs a crash reporter, routes
 * ThreadTransanction work into coroutines, and starts an IO coroutine that waits for
 * taskPreloadModulesAndCache before wiring URL rewriting, response providers and a delayed file
 * cleanup. The two lazy preload jobs run in parallel on IO: one loads cached settings and
 * translations, the other reads manifest meta-data and initialises modules. setLanguage picks a
 * language from the profile, cached locale lists or the device locale and applies it to the base
 * resources.
 */
package com.session.core

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper


import com.session.core.api.RequestLocales
import com.session.core.api.RequestUtil
import com.session.core.api.requestProfile
import com.session.core.components.IComponentApp
import com.session.core.data.DataResultProfile
import com.session.core.dialog.DialogMessage
import com.session.core.extensions.BaseMyPool
import com.session.core.extensions.getStr
import com.session.core.extensions.log
import com.session.core.interfaces.IApplicationHelper
import com.session.core.interfaces.IFabricHelper
import com.session.core.interfaces.api
import com.session.core.interfaces.applicationHelper
import com.session.core.interfaces.parseHelper
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.INavShellRootManager
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.AuthHelper
import com.session.core.utils.CoreStarter
import com.session.core.utils.Delayed
import com.session.core.utils.InvokeHelper
import com.session.core.utils.InvokedOperation
import com.session.core.utils.LocaleUtils
import com.session.core.utils.LoggerCore
import com.session.core.utils.PaintsSessia
import com.session.core.utils.RequestAppTranslation
import com.session.core.utils.ResourceHelper
import com.session.core.utils.ResponceUtil
import com.session.core.utils.StringResourceProvider
import com.session.core.utils.Tags
import com.session.core.utils.ViewHelper
import com.session.core.utils.socket.SocketHelper
import com.garraria.AbstractActivity
import com.garraria.AppFlags
import com.garraria.AppHolder
import com.garraria.AppInfo
import com.garraria.CharsStyler
import com.garraria.DeviceIdentifier
import com.garraria.EventsUtils
import com.garraria.Logger
import com.garraria.RealSizes
import com.garraria.ScreenUtils
import com.garraria.ThreadHelper
import com.garraria.ThreadTransanction
import com.garraria.image.ImageLoader
import com.garraria.image.ResourceBitmaps
import com.garraria.io.IO
import com.garraria.modules.Helpers
import com.garraria.modules.Modules
import com.garraria.recycle.UIArrayRecycle
import com.garraria.setting.SettingHelper
import com.garraria.strings.ObjectDumper
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer
import com.garraria.updater.Request
import com.garraria.updater.ResponceData
import com.garraria.updater.setResponseProvider
import com.garraria.updater.setResponseProviderCode

import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicReference

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("Registered")
abstract class BaseApp : Application(), CoroutineScope {

    /**
     * Coroutines launched through this scope with no explicit context run on the main thread; the
     * context holds no Job, so launched coroutines share no parent that could cancel them
     * together.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    /**
     * Set from the wall clock as the first step of onCreate.
     */
    @JvmField
    var startAppTime: Long = 0

    /**
     * Set only from the "debugable" manifest meta-data key in checkModulesInMeta; it stays false
     * when the key is absent or unparseable.
     */
    @JvmField
    var debugable = false

    companion object  {

        /**
         * Holds the activity that most recently was created, started or resumed; it is cleared
         * only when that same activity is destroyed, so destroying a background activity leaves it
         * unchanged.
         */
        internal var currentActivityReference = AtomicReference<Activity?>()
        /**
         * Activities in creation order; an entry is added in onActivityCreated and removed in
         * onActivityDestroyed.
         */
        private val ActivityStack = ArrayList<Activity>()

        /**
         * Optional hook that onLowMemory runs with the application after the caches are cleared.
         */
        @JvmStatic
        var operationOnLowMemory : InvokedOperation? = null
        /**
         * Event id that onLowMemory sends after its cleanup steps.
         */
        private val EventOnLowMemory = EventsUtils.Id("EventOnLowMemory")

        /**
         * True only when the current activity is an AbstractActivity whose isStarted is true; a
         * null activity or any other activity type gives false.
         */
        @JvmStatic
        val isActivityForeground: Boolean
            get() = currentActivity.let { a->a as? AbstractActivity }?.isStarted?:false

        /**
         * Casts whatever AppHolder holds; AppHolder.set(this) at the start of onCreate makes it
         * this instance, and the cast throws if the held object is not a BaseApp.
         */
        @JvmStatic
        val current: BaseApp
            get() = AppHolder.get() as BaseApp

        /**
         * Renamed for Java, because the JvmStatic getter of current already produces a getCurrent
         * method and the two would clash.
         */
        @JvmName("getCurrentApp") fun getCurrent() = current

        val eventOnLowMemory: Int
            get() = EventOnLowMemory

        @JvmStatic
        val activityStack: ArrayList<Activity>
            get() = ActivityStack

        /**
         * Installs a lambda rather than a fixed string, formatted as
         * package/versionName/versionCode (android; OS release; device name) followed by the
         * device id; any exception while building it yields null.
         */
        fun generateUserAgent() {
            AppInfo.setUserAgentMethod {
                try {
                    String.format(
                        "%s/%s/%d (%s; %s; %s) %s",
                        AppInfo.getPackageName(), AppInfo.getAppVersionName(), AppInfo.getAppVersionCode(),
                        "android", Build.VERSION.RELEASE, AppInfo.getDeviceName(),
                        DeviceIdentifier.ID()
                    )
                }
                catch(e : Throwable)
                {
                    null
                }
            }
        }

        /**
         * Runs on the application scope, so the default context is the main dispatcher.
         */
        fun <T> async(context: CoroutineContext = current.coroutineContext, start: CoroutineStart = CoroutineStart.DEFAULT, block: suspend CoroutineScope.() -> T): Deferred<T> {
            return current.async(context, start, block)
        }

        /**
         * Same as async, but returns a Job with no result.
         */
        fun launch(context: CoroutineContext = current.coroutineContext, start: CoroutineStart = CoroutineStart.DEFAULT, block: suspend CoroutineScope.() -> Unit): Job {
            return current.launch(context, start, block)
        }

        @JvmStatic
        val currentActivity: Activity?
            get() = currentActivityReference.get()

        /**
         * Searches the current activity's views for the first UINavShell; null when none is found.
         */
        @JvmStatic
        val currentShell: UINavShell?
            get() = ViewHelper.SearchInCurrentActivity(UINavShell::class.java)

        /**
         * Finds the nav shell first, then a BaseScreen inside it; the result is null if either
         * lookup fails.
         */
        @JvmStatic
        val currentScreen: BaseScreen?
            get() = ViewHelper.SearchInCurrentActivity(UINavShell::class.java).let { s->s?.let { ViewHelper.SearchChild(BaseScreen::class.java, s) } }
    }

    abstract fun createApplicationHelper() : IApplicationHelper

    abstract fun createNavShellRootManager() : INavShellRootManager

    /**
     * Default handler that was in place before the crash reporter was installed, kept so the
     * reporter can chain to it.
     */
    private var currentHandler : Thread.UncaughtExceptionHandler? = null

    @SuppressLint("DefaultLocale")
    override fun onCreate() {

        startAppTime = System.currentTimeMillis()

        // Must come first so current and the companion helpers resolve to this instance during the
        // rest of setup.
        AppHolder.set(this)

        // Created before the lifecycle callbacks are registered, because every callback iterates
        // this lateinit list.
        components = ArrayList()
        // The http pool maps straight to Dispatchers.IO; getPool wraps any other pool on first
        // use.
        mapExecutors = hashMapOf(Pair(ThreadTransanction.threadPool_http(),Dispatchers.IO))

        // Persists the last applied language code in the internal cache; setLanguage and
        // resetLanguage depend on it being initialised here.
        storageLastLang = SettingHelper.Storage(EventsUtils.Id("App_StorageLastLang"))
        storageLastLang.setCacheType(SettingHelper.CacheType.Internal)

        // Registered before super.onCreate and before any callback or preload job that may read
        // applicationHelper.
        Helpers.register("com.session.core.interfaces.IApplicationHelper", createApplicationHelper())
        super.onCreate()

        // assign the callback
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                // Created, started and resumed all overwrite the reference, so it follows
                // whichever activity reached any of those states last.
                currentActivityReference.set(activity)
                activityStack.add(activity)
                components.forEach { component->component.onCreateActivity(activity) }
            }
            override fun onActivityDestroyed(activity: Activity) {
                // compareAndSet clears the reference only if it still points at this activity, so
                // a newer activity stays current.
                currentActivityReference.compareAndSet(activity,null)
                activityStack.remove(activity)
                components.forEach { component->component.onDestroyActivity(activity) }
            }
            override fun onActivityPaused(activity: Activity) {
                components.forEach { component->component.onPauseActivity(activity) }
            }
            override fun onActivityResumed(activity: Activity) {

                currentActivityReference.set(activity)
                components.forEach { component->component.onResumeActivity(activity) }
            }
            // Saved state is not forwarded to components.
            override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
            override fun onActivityStarted(activity: Activity) {
                currentActivityReference.set(activity)
                components.forEach { component-> component.onStartActivity(activity)}
            }
            override fun onActivityStopped(activity: Activity) { components.forEach { component->component.onStopActivity(activity) } }
        })

        // Posting defers the rest of setup until onCreate has returned and the main looper handles
        // the message.
        Handler(Looper.getMainLooper()).post { otherOnCreateTasks() }
    }

    private fun otherOnCreateTasks()
    {
        // The previous handler is kept so the system's own crash handling still runs after the
        // report is sent. If building the report throws, only the message is sent and the previous
        // handler is then called.
        currentHandler = Thread.getDefaultUncaughtExceptionHandler()
        // Report layout: exception text, an optional extra string returned by InvokeHelper for
        // ApplicationCrash, then stack frames, each piece ending with a newline.
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            try {
                val stackTrace = StringBuilder()

                // Each piece has its own try so that one failing toString does not drop the rest
                // of the report.
                try { stackTrace.append(e.toString()) }catch (e0: Throwable) { e0.printStackTrace() }

                stackTrace.append("\n")

                (InvokeHelper.Run(e, InvokeHelper.ApplicationCrash) as? String)?.let {patch->

                    stackTrace.append(patch)
                    stackTrace.append("\n")
                }
                // Only the first 30 frames are included; a deeper stack is cut at that point.
                e.stackTrace.take(30).forEach { ste->

                    try { stackTrace.append(ste.toString()) }catch (e0: Throwable) { e0.printStackTrace() }

                    stackTrace.append("\n")
                }

                // The value returned by the report call is passed to the Fabric helper when one is
                // registered.
                val info = parseHelper.sendCrashReport("crash",stackTrace.toString())

                Helpers.get(IFabricHelper::class.java)?.setCrashInfo(info)
            } catch (ex: Throwable) {
                try { parseHelper.sendCrashReport("crash",ex.message ?: "") } catch (e1: Throwable) { e1.printStackTrace() }
            }
            currentHandler?.uncaughtException(t, e)
        }

        // Below API 21, AsyncTask's default executor is switched to the serial executor through
        // reflection; any failure is only logged.
        if (Build.VERSION.SDK_INT < 21)
        {
            try {
                val executor = AsyncTask::class.java.getMethod("setDefaultExecutor", Executor::class.java)
                executor.invoke(null, AsyncTask.SERIAL_EXECUTOR)
            } catch (e: Throwable) {
                Logger.send("ErrorDefaultExecutor",e)
            }
        }

        System.setProperty("http.keepAlive", "true")

        // Each task looks up a dispatcher for its pool, starts on Main, runs act.run on that
        // dispatcher, then returns to Main to deliver act.result; for example, a task on the http
        // pool runs on Dispatchers.IO.
        ThreadTransanction.customExecute = { text, pool , act ->

            val dispatcher = getPool(pool)

            val start = System.currentTimeMillis()
            if (ThreadTransanction.AppLog.hasLogging())
                log("coroutine start $text")
            try {
                launch(Dispatchers.Main) l@{
                    try {

                        withContext(dispatcher) {
                            try {
                                // Elapsed time is logged in seconds; 1500 ms prints as 1.5s.
                                var res = act.run()
                                if (ThreadTransanction.AppLog.hasLogging())
                                    log("coroutine stop (${(System.currentTimeMillis() - start).toDouble() / 1000}s): $text")
                                res
                            }
                            catch (e: Throwable) {

                                if (ThreadTransanction.AppLog.hasLogging())
                                    ThreadTransanction.AppLog.log("Thread stop with status 'Cancel': $text $e")

                                Logger.send(e)
                                // A thrown exception is logged and turned into a null result,
                                // which is then reported as CANCEL.
                                null
                            }
                        }.let { res->
                            try {
                                // Any null result gives CANCEL, including a run that returned null
                                // without throwing; a non-null result gives OK.
                                act.result(if (res == null) ThreadTransanction.ThreadStatus.CANCEL else ThreadTransanction.ThreadStatus.OK, res)
                            } catch (e: Throwable) {
                                Logger.send(e)
                            }
                        }
                    } catch (e: Throwable) {
                        Logger.send("ErrorCoroutine",e)
                    }
                }
            }catch (e: Throwable) {
                Logger.send("ErrorCoroutine",e)
            }
        }

        // Reading taskPreloadModulesAndCache starts both lazy preload jobs, and join suspends
        // until they finish, so everything below sees loaded settings and initialised modules.
        launch(Dispatchers.IO) l@{

            taskPreloadModulesAndCache.join()

            // Relative URLs get the release domain: "img/a.png" and "/img/a.png" both become
            // releaseDomain + "/img/a.png"; http, /storage, file: and content: URLs keep their
            // form.
            IO.UrlReplacer = { url->
                var res = url

                if(!(res.startsWith("http") || res.startsWith("/storage") || res.startsWith("file:") || res.startsWith("content:")))
                    res = if(res.startsWith("/"))
                        CoreConst.releaseDomain + res
                    else
                        CoreConst.releaseDomain + "/" + res

                if (Core.testDomain.get()!!)
                    res = res.replace("http://api.service.example", CoreConst.releaseDomain)

                res
            }

            // Supplies the most recent curl text held by RequestUtil on demand.
            Request.LastCurlFinder = l@ { RequestUtil.lastCurl }
            generateUserAgent()
            ListVisualizer.setupSimpleText = { a-> PaintsSessia.SetBlack(a, 14) }

            // These reads load cached profile, tags and stored values on this IO coroutine, ahead
            // of UI use.
            requestProfile.getCacheData()
            api.userApi.requestTags.getCacheData()
            Tags.storage.get()
            Logger.sendToLogHistory = { a, b, c -> LoggerCore.send(a, b, c) }
            Helpers.get(IFabricHelper::class.java)?.initFabric()
            // Forces initialization of the size constants
            RealSizes

            // Debug long-click handler; only when the developer flag is set does it dump the
            // clicked item into a scrollable dialog with a share button.
            UIArrayRecycle.globalItemLongClickDebug = UIArrayRecycle.ItemClickListener { a, b, c ->

                if(Core.developer.get()!!) {

                    val string = ObjectDumper.getString(c)

                    DialogMessage.show(a.context, "Detail", "", false, "OK", {  }, getStr("post_share").toUpperCase(Locale.ROOT), { view -> CoreStarter.Share(a.context, "", string) })
                        .addScrollableString(CharsStyler.simple(string, 11, -0x1000000), RealSizes.d300)
                        .deleteImageBlock()
                }
            }

            // Returns an error built from the response when its data is a ResponceData with a
            // non-OK HTTP status; otherwise null, meaning no error.
            setResponseProvider {

                val data = it?.data as? ResponceData?

                if (data != null)
                    if (!data.isHttpOk)
                        return@setResponseProvider ResponceUtil.GetError(it)
                null
            }

            // Exposes the raw code of a ResponceData, or null for any other data.
            setResponseProviderCode {

                val data = it?.data as? ResponceData?

                return@setResponseProviderCode data?.code_raw
            }

            // Runs after the preloads, still on the IO coroutine.
            onAsyncPreloadSecond()

            // After a 3000 ms delay, on the http thread, files in PostSrc older than 24 hours
            // (86,400,000 ms) are deleted; a file modified 25 hours ago is removed, one modified
            // 23 hours ago is kept.
            Delayed.Run(3000) {

                ThreadHelper.executeHttp {

                    try {

                        val now = System.currentTimeMillis()
                        val files = IO.FileFromStore("PostSrc").listFiles { file -> file != null && now - file.lastModified() > 24 * 60 * 60 * 1000L }

                        if (files != null)
                            for (file in files)
                                file.delete()
                    } catch (e: Throwable) {
                        Logger.send("ErrorFileClean", e)
                    }
                }
            }
        }
    }

    /**
     * Starts only when first read, which happens through taskPreloadModulesAndCache; translations
     * and the other stored values load in two parallel children that are both joined before the
     * job completes.
     */
    private val taskPreloadCache : Job by lazy { launch(Dispatchers.IO) {

            val taskTranslation = launch(Dispatchers.IO) {  RequestAppTranslation.getCacheData() }

            val taskOther = launch(Dispatchers.IO) {

                // Migration runs before the stored values below are read.
                Core.checkMigration()

                // These reads pull stored values into memory; tunnel caches are preloaded only
                // when a token is present.
                val tokenValue = Core.token.get()

                Core.refreshToken.get()
                storageLastLang.get()
                Core.waitCode.get()
                Core.superDeveloper.get()
                Core.developer.get()
                Core.testDomain.get()

                if(tokenValue != null) {
                    AuthHelper.preloadTunnelsCache()
                }
            }

            // Set while the children are still running, without waiting for translations.
            ScreenUtils.stringProvider = StringResourceProvider

            taskTranslation.join()
            taskOther.join()
        } }

    /**
     * Public and lazy, so the first read from any caller starts it.
     */
    val taskPreloadModules : Job by lazy { launch(Dispatchers.IO) {

            // Meta-data is read first so that modules and URLs it registers exist before
            // Modules.initAll.
            checkModulesInMeta()

            Modules.initAll()
            InvokeHelper.createClass(applicationHelper.mainActivity)
            // Routes every EventHooks invocation to InvokeHelper with its four arguments.
            com.garraria.EventHooks.onInvoke = { a,b,c,d-> InvokeHelper.Run(a,b,c,d)}

            onAsyncPreloadAfterModules()
        }
    }

    /**
     * Completes once both preload jobs have finished; reading it is what starts them.
     */
    val taskPreloadModulesAndCache : Job by lazy { launch(Dispatchers.IO) { joinAll(taskPreloadModules,taskPreloadCache) } }

    /**
     * Open hook that runs on IO after preloading; the low-aspect flag is true when AlwaysLowAspect
     * is set or the height-to-width ratio is below 1.6, and it picks the smaller profile image
     * sizes.
     */
    open fun onAsyncPreloadSecond()
    {
        AppConst.isLowAspect = AppFlags.AlwaysLowAspect || ScreenUtils.getH() / ScreenUtils.getW() < 1.6

        AppConst.HeightProfileImageFrame = if (AppConst.isLowAspect) RealSizes.d160 else RealSizes.d190
        AppConst.SizeProfileImage = if (AppConst.isLowAspect) RealSizes.d110 else RealSizes.d130

        // Socket pushes on these paths trigger a check of translations or resources; each listener
        // returns true.
        Urls.registerSocketUrlListener("/update/apptranslations") {
            StringResourceProvider.checkUpdates()
            true
        }

        Urls.registerSocketUrlListener("/update/appresources") {
            ResourceHelper.checkUpdates()
            true
        }

        // Checks one bitmap and one typeface by resource name.
        ResourceHelper.checkBitmap("baba_lucky_png")
        ResourceHelper.checkTypeface("InputSerifCondensedRegularFont")
    }

    /**
     * Open hook that runs after module initialisation; "/private" URLs with two placeholders map
     * to the named runnable class.
     */
    open fun onAsyncPreloadAfterModules() {
        Urls.registerUrl("/private|%s|%s", "com.session.core.runnable.RunnablePrivate")

        // Воспринимать как команду - вернуть назад
        Urls.registerUrlRunnable("/") { Urls.runnedShell?.requestBack(true) }
        Urls.registerUrlRunnable("/app") { Urls.runnedShell?.requestBack(true) }

        Notifications.createNotificationChannels()
        // /private URLs get the short sound; null is returned for every other URL.
        Notifications.registerSoundFinder { url -> if (url.startsWith("/private")) R.raw.notify_short else null }
        // For /private URLs the URL is run in the nav shell and false is returned; every other URL
        // returns true.
        Notifications.registerCheckShowNotify {

            if (it.startsWith("/private")) {

                ViewHelper.SearchChild(UIBaseNavShell::class.java)?.run(it)

                return@registerCheckShowNotify false
            }
            true
        }
        Notifications.registerDefaultSound(R.raw.notify2)
    }

    /**
     * Binds the component to events before adding it; it receives only lifecycle events that
     * happen after it was added.
     */
    fun addComponent(component: IComponentApp)
    {
        EventsUtils.Bind(component)
        components.add(component)
    }

    private lateinit var components : ArrayList<IComponentApp>
    private lateinit var mapExecutors : HashMap<ThreadPoolExecutor,CoroutineDispatcher>
    /**
     * Returns a cached dispatcher per executor: the first request for a pool wraps it in
     * BaseMyPool and stores it, later requests reuse that wrapper.
     */
    private fun getPool(pool: ThreadPoolExecutor) : CoroutineDispatcher {
        return mapExecutors.get(pool).let {

            var res = it

            if(res == null) {
                res = BaseMyPool(pool)
                mapExecutors.put(pool, res)
            }

            res
        }
    }

    /**
     * Dispatcher for the general thread pool, created through getPool on first use.
     */
    val mainPool : CoroutineDispatcher
        get() = getPool(ThreadTransanction.threadPool())

    /**
     * Steps run in order inside one try, so an exception in any step logs ErrorTrimMemory and
     * skips the steps after it, including the event and the gc request.
     */
    override fun onLowMemory() {
        super.onLowMemory()

        try {

            ResourceBitmaps.Clean()

            ImageLoader.cleanMemCache()

            // Storages marked noStoring keep their memory cache.
            SettingHelper.Storage.StorageHashMap.forEach { entry -> if (!entry.value.noStoring) entry.value.clearMemoryCache() }

            SocketHelper.clear()

            operationOnLowMemory?.run(this)

            sendEvent(EventOnLowMemory)

            System.gc()
        } catch (e: Exception) {
            Logger.send("ErrorTrimMemory",e)
        }
    }

    lateinit var storageLastLang : SettingHelper.Storage<String>

    /**
     * Clears the stored code and re-runs resolution; if the resolved code matches lastLang,
     * setLanguage saves it and returns without touching the configuration.
     */
    fun resetLanguage()
    {
        storageLastLang.clear()
        setLanguage(null)
    }

    /**
     * Set only from the "domain2" manifest meta-data key.
     */
    @JvmField
    var domain2: String? = null

    /**
     * Set only from the "domain" manifest meta-data key.
     */
    @JvmField
    var domain : String? = null

    /**
     * Captured from Locale.getDefault the first time setLanguage needs it, before any locale is
     * applied; it is not refreshed afterwards.
     */
    var systemLanguage : Locale? = null

    /**
     * Logs free memory in megabytes: availMem is divided by 0x100000 (1,048,576), so 536,870,912
     * bytes is logged as 512mb; errors are only printed.
     */
    protected fun sendMemomyInfo(prefix : String)
    {
        try {
            val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
            val memoryInfo =ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memoryInfo)
            Logger.send("ErrorTrimMemory", "$prefix ${memoryInfo.availMem / 0x100000}mb", "")

        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Order of resolution: the given profile, then the cached profile's language, then a match in
     * RequestLocales, then a match in requestLanguages, then "ru" for Russian devices and "en" for
     * all others; the code is saved when it differs from storage and applied only when it differs
     * from lastLang.
     */
    @SuppressLint("DefaultLocale")
    @JvmOverloads
    fun setLanguage(dataProfile : DataResultProfile? = null)
    {
        var profile = dataProfile

        try {

            if (profile == null)
                if (requestProfile.hasCache())
                    profile = requestProfile.getCacheData()

            var languageCode = profile?.language?.let { language -> language.android_translation_name }

            if (languageCode == null) {

                if(systemLanguage == null)
                    systemLanguage = Locale.getDefault()

                // Попробуем найти перевод языка который будет ближайшим к установленнму на устройстве

                val request = RequestLocales

                if (request.hasCache()) {

                    // Reset before each search so a match from an earlier call cannot be reused.
                    searchLoc = null

                    // Stops at the first item whose locale has the same language as the system
                    // locale, ignoring case; an item that throws is skipped.
                    request.getCacheData().itterate("items", {item,iteration->
                        try {
                            item.getString("","locale").let {

                                if (LocaleUtils.Get(it).language.equals(systemLanguage!!.language,true)) {

                                    searchLoc = it
                                    iteration.setBreak()
                                }
                            }
                        }catch (e : Exception) {
                            e.printStackTrace()
                        }

                        true
                    })

                    // Without a match, languageCode stays null and the next source is tried.
                    if (searchLoc != null)
                        languageCode = searchLoc
                }
            }

            if (languageCode == null) {

                if(systemLanguage == null)
                    systemLanguage = Locale.getDefault()

                // Попробуем найти перевод языка который будет ближайшим к установленнму на устройстве

                if (api.dictionaryApi.requestLanguages.hasCache()) {

                    searchLoc = null

                    api.dictionaryApi.requestLanguages.getCacheData().itterate("items", {item,iteration-> try {
                            item.getString("","android_translation_name").let {

                                if (LocaleUtils.Get(it).language.equals(systemLanguage!!.language,true)) {

                                    searchLoc = it
                                    iteration.setBreak()
                                }
                            }
                        }catch (e : Exception) {
                            e.printStackTrace()
                        }

                        true
                    })

                    if (searchLoc != null)
                        languageCode = searchLoc
                }
            }

            if (languageCode == null) {

                if(systemLanguage == null)
                    systemLanguage = Locale.getDefault()

                try {
                    if (systemLanguage!!.language == "ru")
                        languageCode = "ru"
                    else
                        languageCode = "en"
                } catch (e: Exception) {
                    languageCode = "en"
                }
            }

            if (storageLastLang.get() != languageCode)
                storageLastLang.save(languageCode)

            // Returns after saving, so a repeated call with the same code leaves the locale and
            // configuration untouched.
            if (this.lastLang != null && lastLang == languageCode)
                return

            lastLang = languageCode

            // The new locale becomes the JVM default and is written into the base context's
            // resource configuration.
            val locale = LocaleUtils.Get(languageCode!!)
            Locale.setDefault(locale)
            val config = baseContext.resources.configuration
            config.locale = locale
            baseContext.resources.updateConfiguration(config, baseContext.resources.displayMetrics)
        } catch (e: Exception) {

            // Any failure logs ErrorSetLang and applies English in the same way as a normal
            // switch.
            Logger.send("ErrorSetLang",e)

            try {

                val locale = LocaleUtils.Get("en")
                Locale.setDefault(locale)
                val config = baseContext.resources.configuration
                config.locale = locale
                baseContext.resources.updateConfiguration(config, baseContext.resources.displayMetrics)
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }

    }

    /**
     * Holds the match from the latest locale search; set from inside the iteration lambdas.
     */
    private var searchLoc : String? = null
    /**
     * Last code actually applied; it starts null, so the first call always applies a locale.
     */
    private var lastLang : String? = null

    /**
     * Reads manifest meta-data: domain and domain2 as strings, debugable as a Boolean or a "true"
     * string, keys starting with "/" as URL registrations, and any other key whose value is
     * "SessiaModule" as a module; non-string values of other keys are skipped, and an exception
     * ends the loop and is printed.
     */
    private fun checkModulesInMeta() {

        try {

            val appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            val bundle = appInfo.metaData
            bundle.keySet().forEach { key->

                when(key) {
                    "domain" -> { domain = try { bundle.get(key) as? String } catch (e: Throwable) { null } }
                    "domain2" -> { domain2 = try { bundle.get(key) as? String } catch (e: Throwable) { null } }
                    "debugable" -> { debugable = (try { bundle.get(key) as? Boolean ?: (bundle.get(key) as? String)?.toBoolean() } catch (e: Throwable) { null }) ?: false
                        // Logging state is rechecked right after debugable changes.
                        Core.checkLoggingState() }
                    else -> {

                        var value = try { bundle.get(key) as? String } catch (e: Throwable) { null }

                        if(value == null)
                            return@forEach

                        if(key.startsWith("/")) {
                            // The key is the URL pattern and the value is passed as its target.
                            Urls.registerUrl(key,value)
                        }
                        else {

                            // Reads the same value again; only an exact "SessiaModule" match
                            // registers the key as a module.
                            if ((try { bundle.get(key) as? String } catch (e: Throwable) { null }) == "SessiaModule")
                                Modules.register(key)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
