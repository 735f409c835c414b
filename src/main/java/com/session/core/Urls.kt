package com.session.core

import android.content.Context
import com.session.core.ui.shell.nav.INavShell
import android.annotation.SuppressLint
import android.view.View
import com.session.core.activity.BaseActivity
import com.session.core.activity.gallery.DataGallery
import com.session.core.components.ICoreModuleLoader
import com.session.core.dialog.AbstractDialogView
import com.session.core.extensions.copyToClipboard
import com.session.core.extensions.getCurrentTime
import com.session.core.extensions.isImageUrl
import com.session.core.extensions.isVideoUrl
import com.session.core.extensions.notEmpty
import com.session.core.extensions.splitTokenizer
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.core.ui.shell.nav.UIScreenDumb
import com.session.core.utils.CoreStarter
import com.session.core.utils.Delayed
import com.session.core.utils.InvokeHelper
import com.session.core.utils.Tests
import com.session.core.utils.ViewHelper
import com.garraria.Logger
import com.garraria.modules.IModuleLoader
import com.garraria.modules.Modules
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request
import java.io.UnsupportedEncodingException
import java.lang.reflect.Method
import java.net.URLDecoder
import java.util.ConcurrentModificationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * Throws IndexOutOfBoundsException on an empty array and ClassCastException when the first element
 * is not an Int; the Opt variants return null in both cases.
 */
fun Array<out Any?>.getIntArg0() = this[0] as Int

@JvmName("getIntArg0Of") fun getIntArg0(args: Array<out Any?>) = args.getIntArg0()

fun Array<out Any?>.getIntArgOpt0() = getOrNull(0) as? Int

fun Array<out Any?>.getStringArg0() = this[0] as String

fun Array<out Any?>.getIntArg1() = this[1] as Int

fun Array<out Any?>.getIntArgOpt1() = getOrNull(1) as? Int

/**
 * Context is the current activity if any, else the shell's context, else the application; the
 * default shell is looked up anew on each call through shellMain.
 */
fun String.runUrl(shell: INavShell? = Urls.shellMain()) {
    val context: Context = BaseApp.currentActivity ?: shell?.context ?: BaseApp.current
    Urls.runAnyUrl(context, this, shell)
}

@JvmName("runUrlOf") fun runUrl(url: String, shell: INavShell? = Urls.shellMain()) = url.runUrl(shell)

object Urls {
    // Ids compared with UIBaseNavShell.shellId; shellMain accepts a shell carrying any of the
    // first three.
    private val ShellToken = 0
    private val ShellProfile = 1
    private val ShellMain = 2
    private val ShellAny = 1001

    // Fallback handlers tried by runUrlFor after the pattern map finds nothing; the first one
    // returning true ends the search.
    private val handlers = arrayListOf<(INavShell, String) -> Boolean>()

    // url опены
    private val mapOpenUrlListeners = MyHashMap()
    // Objects whose methods annotated with Url are turned into pattern entries the first time
    // runUrlFor misses; the list is then cleared, so each object is scanned once.
    private val methodsListeners = arrayListOf<Any>()

    // обработчики socket ссылок
    private val mapSocketUrlListeners = MyHashMap()

    // урлы только один раз
    private val arraySingletons = arrayListOf<String>()

    // перенаправления
    private val redirects = arrayListOf<(String) -> String?>()

    // #
    private val handlersHashTag = arrayListOf<(String) -> Boolean>()

    // @
    private val handlersUserTag = arrayListOf<(String) -> Boolean>()

    // token activity
    private val handleByTokenActivity = arrayListOf<String>()

    // не открывать
    private val listNotOpen = arrayListOf<String>()

    // example ссылки
    private val listExamples = arrayListOf<String>()

    // deprecated ссылки
    private val listDeprecated = arrayListOf<String>()

    // ссылки для которых не открывать web
    private val setOfOpenWebExceptions = hashSetOf<String>()


    // Returns the captured group as an Int when it parses as one, otherwise as the raw string, and
    // null when there is no match or no such group. For "/user/42" against "/user/%d", index 1
    // gives the Int 42.
    private fun groupValue(match: MatchResult?, index: Int): Any? {
        match?.groupValues?.getOrNull(index)?.let { return it.toIntOrNull() ?: it }
        return null
    }

    // Index 0 of the range gets zeroArg instead of the whole-match group, so a range starting at 0
    // puts a context or shell first. For example, 0 until 3 with context yields [context, group1,
    // group2], and ranges starting at 1 hold only captured groups.
    private fun collectArgs(match: MatchResult?, range: IntRange, zeroArg: Any?): Array<Any?> =
        range.map { i -> if (i == 0) zeroArg else groupValue(match, i) }.toTypedArray()

    // Query parameters of the URL being run, set by runUrlFor and runSocketUrl for their handlers
    // and cleared afterwards.
    var runnedMap: Map<String, String>? = null

    // Holds a view for the duration of a run; runUrlFor clears it in a delayed block after it
    // finishes.
    @SuppressLint("StaticFieldLeak")
    var runnedShell: INavShell? = null
    // Path of the URL being run, without its query part.
    var runnedUrl: String? = null
    // Captured groups for Runnable handlers and socket listeners, starting at group 1 with no
    // leading context.
    var runnedArgs: Array<Any?>? = null


    // Only put is synchronized; reads, iteration and the shared regex cache are not locked. A
    // change during iteration surfaces as the ConcurrentModificationException that runUrlFor
    // retries on.
    class MyHashMap : HashMap<String, Any>() {
        companion object {
            val mapRegexes = HashMap<String, Regex>()
            /**
             * Compiles the regex for a pattern key on first request and memoizes it, so repeated
             * lookups of the same key reuse one Regex.
             */
            fun getRegex(key: String): Regex{
                var regex = mapRegexes[key]
                if (regex == null) {
                    regex = Regex(Urls.getRegexString(key))
                    mapRegexes[key] = regex
                }

                return regex
            }
        }

        override fun put(key: String, value: Any): Any? {
            synchronized(this) {
                return super.put(key, value)
            }
        }
    }

    // The Method is resolved by name on first dispatch and stored in method, so later runs skip
    // the reflection search.
    class ObjectPlusMethod(val target: Any, val methodName: String) {
        var method: Method? = null
    }

    /**
     * Регистрация URL на NavShell
     */
    fun register(callback: (INavShell, String) -> Boolean) {
        // Handlers are kept in registration order and never deduplicated.
        handlers.add(callback)
    }

    /**
     * Регистрация обработчика ссылок по #tag
     */
    fun registerHashTagHandler(handler: (String) -> Boolean) {
        handlersHashTag.add(handler)
    }

    /**
     * Регистрация обработчика ссылок по @tag
     */
    fun registerUserTagHandler(handler: (String) -> Boolean) {
        handlersUserTag.add(handler)
    }

    /**
     * Разрешает открывать страничку из token активити
     */
    fun registerForTokenActivity(url: String) {
        // An empty-string entry makes the URL known to searchUrlPattern without giving it an
        // action, because runUrlFor ignores empty strings. An existing handler is left untouched.
        if (mapOpenUrlListeners.containsKey(url).not()) {
            mapOpenUrlListeners[url] = ""
        }
        handleByTokenActivity.add(url)
    }

    /**
     * Можно ли отрыть страничку из token активити
     */
    fun canRunOnTokenActivity(url: String): Boolean {
        // The URL is first resolved to its registered pattern, exact or by regex. It may then open
        // only if that pattern is marked for the token activity and not marked not-open, and a URL
        // with no pattern gives false.
        return searchUrlPattern(url)?.let {
            listNotOpen.contains(it).not() && handleByTokenActivity.contains(it)
        } == true
    }

    /**
     * Можно ли отрыть страничку
     */
    fun canRun(url: String): Boolean {
        // True only when a pattern is found for the URL and that pattern is not registered through
        // registerUrlNotOpen.
        return searchUrlPattern(url)?.let {
            listNotOpen.contains(it).not()
        } == true
    }

    /**
     * Deprecated страничка
     */
    fun registerDeprecated(url: String) {
        listDeprecated.add(url)
    }

    /**
     * Example страничка
     */
    fun registerExample(url: String) {
        listExamples.add(url)
    }

    /**
     * Добавляет исключение для открытия web страниц
     */
    fun addOpenWebException(url: String) {
        // A URL listed here that reaches the last step of runAnyUrl is not opened externally, and
        // runAnyUrl returns false.
        setOfOpenWebExceptions.add(url)
    }

    /**
     * Регистрация обработчика старта ссылки
     */
    fun registerUrlRunnable(url: String, run: Runnable) {
        // Replaces any earlier handler under the same key.
        mapOpenUrlListeners[url] = run
    }

    /**
     * Регистрация обработчика старта ссылки
     */
    fun registerUrlRunnable(url: String, run: () -> Unit) {
        // Wrapped in a Runnable so runUrlFor dispatches it through the same branch as
        // registerUrlRunnable with a Runnable.
        mapOpenUrlListeners[url] = Runnable { run() }
    }

    /**
     * Редирект url
     */
    fun registerRedirect(redirect: (String) -> String?) {
        // Redirects are asked in registration order; the first non-null result replaces the URL
        // and no later redirect is consulted.
        redirects.add(redirect)
    }

    /**
     * Singleton
     */
    fun registerSingleton(url: String) {
        // URLs listed here count as cachable in isCachableUrl and are stored by checkSingleton.
        arraySingletons.add(url)
    }

    /**
     * Регистрация обработчика старта ссылки с названием класса или view
     */
    fun registerUrl(url: String, className: String) {
        // The string is treated as a fully qualified class name and instantiated by reflection on
        // a match. A string starting with "/" is instead run as an in-app URL, the same slot
        // registerUrlToInApp uses.
        mapOpenUrlListeners[url] = className
    }

    /**
     * Регистрация обработчика старта ссылки с названием класса или view. Не открывает переходы
     */
    fun registerUrlNotOpen(url: String, className: String) {
        // Entries in listNotOpen are skipped by the regex search in runUrlFor, canRun and
        // canRunPattern, but a URL equal to the key is still dispatched through the exact lookup.
        mapOpenUrlListeners[url] = className
        listNotOpen.add(url)
    }

    /**
     * Регистрация объекта, методы которого с аннотацией [Url] обрабатывают ссылки
     */
    fun registerMethods(obj: Any) {
        // Scanning is deferred until a URL first fails to resolve in runUrlFor.
        methodsListeners.add(obj)
    }

    /**
     * Регистрация обработчика старта ссылки с названием метода из объекта которые реализует IModuleLoader
     */
    fun registerUrlToMethod(url: String, obj: IModuleLoader, methodName: String) {
        // The method is looked up by name among the object's declared methods; at dispatch its
        // first argument is the shell, followed by captured groups.
        mapOpenUrlListeners[url] = ObjectPlusMethod(obj, methodName)
    }

    /**
     * Регистрация обработчика старта ссылки со стартом ссылки
     */
    fun registerUrlToInApp(url: String, inAppUrl: String) {
        // The target may contain %d/%s placeholders, which are filled in order with the source
        // pattern's captured groups. For example, registering "/a/%d" to "/b/%d" makes "/a/7" run
        // "/b/7". It must start with "/" to be run.
        mapOpenUrlListeners[url] = inAppUrl
    }

    /**
     * Регистрация обработчика старта ссылки со стартом ссылки из шелла
     */
    fun registerUrlToView(url: String, run: (Context, Array<Any?>) -> View) {
        // The builder runs later, inside runUrlFor, and reads runnedShell and runnedArgs at that
        // point. If no shell is set, nothing is added.
        mapOpenUrlListeners[url] = Runnable {
            runnedShell?.let { shell ->
                shell.addContent(run(shell.context, runnedArgs ?: arrayOf()))
            }
        }
    }

    /**
     * Регистрация обработчика старта socket ссылки
     */
    fun registerSocketUrlListener(url: String, run: (DataResultDynamic) -> Boolean) {
        // Keys are patterns like the open-URL map; runSocketUrl passes the whole data object to
        // the listener.
        mapSocketUrlListeners[url] = run
    }

    @JvmName("runnedMapNow") fun getRunnedMap() = runnedMap
    @JvmName("runnedShellNow") fun getRunnedShell() = runnedShell
    @JvmName("shellTokenId") fun getShellToken() = shellToken
    // Recomputed from the handler map on every access.
    val allUrls @JvmName("allUrls") get() = getAllUrls()
    val exampleUrls @JvmName("exampleUrls") get() = getExampleUrls()

    val shellToken: Int
        get() = ShellToken

    val shellProfile: Int
        get() = ShellProfile

    val shellMain: Int
        get() = ShellMain

    val shellAny: Int
        get() = ShellAny


    /**
     * Запуск любой ссылки
     */
    fun runAnyUrl(
        context: Context,
        url: String,
        shell: INavShell? = shellMain(),
    ): Boolean {
        // Blank or whitespace-only URLs return false. The order of checks decides precedence, so a
        // "#" or "@" link, media URL or copy/share link never reaches the shell.
        if (url.trim().isNotEmpty()) {
            when {
                url.startsWith("#") -> {
                    // any stops at the first handler returning true; its result is not used, so
                    // true is returned even when no handler accepts the tag.
                    handlersHashTag.any { it(url) }
                    return true
                }

                url.startsWith("@") -> {
                    handlersUserTag.any { it(url) }
                    return true
                }

                url.isImageUrl() -> {
                    CoreStarter.Gallery(context, DataGallery(url))
                    return true
                }

                url.isVideoUrl() -> {
                    CoreStarter.Video(context, url)
                    return true
                }

                url.startsWith("copy://") -> {
                    url.removePrefix("copy://").copyToClipboard(true)
                    return true
                }

                url.startsWith("share://") -> {
                    CoreStarter.Share(context, null, url.removePrefix("share://"))
                    return true
                }

                // With no shell, the URL goes straight to the external-open step below.
                shell != null && shell.runUrlFor(url) -> return true

                // Only non-path URLs not listed as exceptions are opened externally, and an
                // unhandled "/" path falls through to false.
                url.startsWith("/").not() && setOfOpenWebExceptions.contains(url).not() -> {
                    CoreStarter.openSome(context, url)
                    return true
                }
            }
        }

        return false
    }

    /**
     * Запуск любой ссылки
     */
    fun runAnyUrl(
        context: Context,
        url: String,
    ): Boolean {
        // Uses the main shell found at call time.
        return runAnyUrl(context, url, shellMain())
    }

    /**
     * Запуск сокет сссылки
     */
    @Throws(UnsupportedEncodingException::class)
    fun runSocketUrl(data: DataResultDynamic): Boolean {
        // run stays false unless a listener accepts the URL, including when a listener throws.
        var run = false
        // собираем данные из урла
        var url = data.getString("", "url")
        runnedMap = null
        // Splits off the query. For "/chat/5?x=1&y=a%20b", runnedMap becomes {x: "1", y: "a b"}
        // and the path "/chat/5" is used for matching. A value that fails decoding with
        // IllegalArgumentException is kept raw.
        if (url.contains("?")) {
            val split = url.splitTokenizer('?')
            val params = HashMap<String, String>()
            url
                .replace(split[0] + "?", "")
                .splitTokenizer('&')
                .forEach {
                    val keyValue = it.splitTokenizer('=')
                    it.replace(keyValue[0] + "=", "")
                        .let { v -> v.notEmpty() }
                        ?.let { v ->
                            params[keyValue[0]] = try {
                                URLDecoder.decode(v, "UTF-8")
                            } catch (e: IllegalArgumentException) {
                                v
                            }
                        }
                }
            runnedMap = params
            url = split[0]
        }

        runnedUrl = url
        try {
            // Checks listeners in map order. A listener whose pattern matches gets runnedArgs set
            // to its captured groups and is called, and the first one returning true stops the
            // search. Non-matching entries yield the still-false run.
            run = mapSocketUrlListeners.any {
                val match = MyHashMap.getRegex(it.key).find(url)
                if (match != null) {
                    runnedArgs = collectArgs(match, 1 until match.groups.size, null)
                    (it.value as (DataResultDynamic) -> Boolean)(data)
                } else run
            }
        } catch (t: Throwable) {
            Logger.send("ErrorSocketUrl", t, url)
        }
        // Cleared at once, unlike runUrlFor, which clears in a delayed block.
        runnedUrl = null
        runnedArgs = null
        runnedMap = null
        return run
    }

    /**
     * Запуск определенной ссылки
     */
    private fun INavShell.runUrlFor(s: String): Boolean {
        // Tries a fixed chain of resolvers, each guarded by run.not(), so the first success skips
        // every later step. Returns whether any step handled the URL.
        runnedMap = null
        var run = false
        var modifiedUrl = s

        // проверка редиректа
        redirects.any { it(s).apply { if (this != null) modifiedUrl = this } != null }

        // урл после редиректа вместе с параметрами
        val redirectedUrl = modifiedUrl

        // Same query parsing as runSocketUrl, applied to the redirected URL. redirectedUrl keeps
        // the query for urlInterceptor, while modifiedUrl becomes the bare path.
        if (modifiedUrl.contains("?")) {
            val split = modifiedUrl.splitTokenizer('?')
            val params = HashMap<String, String>()
            modifiedUrl
                .replace(split[0] + "?", "")
                .splitTokenizer('&')
                .forEach {
                    val keyValue = it.splitTokenizer('=')
                    it.replace(keyValue[0] + "=", "")
                        .let { v -> v.notEmpty() }
                        ?.let { v ->
                            params[keyValue[0]] = try {
                                URLDecoder.decode(v, "UTF-8")
                            } catch (e: IllegalArgumentException) {
                                v
                            }
                        }
                }
            runnedMap = params
            modifiedUrl = split[0]
        }

        // Set before any handler runs so Runnables and view builders can read the shell and path.
        runnedShell = this
        runnedUrl = modifiedUrl

        getCurrentTime()

        // With no exact handler, the calling thread blocks until taskPreloadModulesAndCache
        // completes, so the lookups below run only after that task has finished.
        if (mapOpenUrlListeners[modifiedUrl] == null) {
            if (BaseApp.current.taskPreloadModulesAndCache.isCompleted.not()) {
                runBlocking(Dispatchers.Default) {
                    BaseApp.current.taskPreloadModulesAndCache.join()
                }
            }
        }

        // The loop normally runs once. It repeats after annotated methods have been registered, or
        // after a ConcurrentModificationException.
        var needRepeat = true
        while (needRepeat && run.not()) {
            try {
                // InvokeHelper gets the first chance; only a Boolean true result counts as
                // handled.
                if (run.not()) {
                    ((InvokeHelper.Run(
                        modifiedUrl,
                        InvokeHelper.OnRunInAppUrl,
                        modifiedUrl
                    ) as? Boolean) == true).let { run = it }
                }

                // The interceptor sees the full URL with its query; a true result marks it
                // handled, so every later step is skipped.
                if (urlInterceptor?.invoke(redirectedUrl) == true) {
                    run = true
                }

                if (run.not()) {
                    // An open screen with the same in-app URL is reused, checking the back stack
                    // first and then the current view. UIScreenDumb instances are never reused.
                    val existingScreen =
                        stack.firstOrNull { it is IScreenGetUrl && it.getInAppUrl() == modifiedUrl }
                            ?: currentView?.takeIf { it is IScreenGetUrl && it.getInAppUrl() == modifiedUrl }

                    if (existingScreen != null && existingScreen !is UIScreenDumb) {
                        run = true
                        addContent(existingScreen)
                    }
                }

                // Evaluated once per loop pass; decides both reading from and writing to the
                // activity cache.
                val isContain = isCachableUrl(this, modifiedUrl)

                // берем из кеша
                if (run.not() && isContain) {
                    // Only View, Runnable and AbstractDialogView cache entries are acted on; any
                    // other cached value leaves run false.
                    when (val cached = (context as? BaseActivity)?.caches?.get(modifiedUrl)) {
                        is View -> { run = true; addContent(cached) }
                        is Runnable -> { run = true; cached.run() }
                        is AbstractDialogView -> { run = true; cached.show() }
                    }
                }

                // currentView is captured before each module tries the URL. If it differs
                // afterwards, the view the module added is cached under this URL.
                if (run.not()) {
                    var oldCurrentView: View? = null
                    if (Modules.all.any { module ->
                            oldCurrentView = currentView
                            (module as? ICoreModuleLoader)?.searchUrlOpen(modifiedUrl, this) == true
                        }) {
                        run = true

                        // помещаем в кеш
                        if (isContain) {
                            currentView?.let { v ->
                                if (v != oldCurrentView) {
                                    (context as? BaseActivity)?.caches?.put(modifiedUrl, v)
                                }
                            }
                        }
                    }
                }

                if (run.not()) {
                    // ищем обработчик по урлу или по паттерну
                    var match: MatchResult? = null
                    // An exact key wins, and match then stays null, so handlers receive no
                    // captured groups. Otherwise the first non-excluded pattern whose regex
                    // matches is used, and when several patterns match, the winner follows HashMap
                    // iteration order.
                    val data = mapOpenUrlListeners[modifiedUrl]
                        ?: mapOpenUrlListeners.entries.firstOrNull {
                            match = if (listNotOpen.contains(it.key)) {
                                null
                            } else {
                                MyHashMap.getRegex(it.key).find(modifiedUrl)
                            }
                            match != null
                        }?.value

                    when (data) {
                        is String -> {
                            // Placeholders are replaced by successive captured groups, with a
                            // missing group becoming empty. For example, "/b/%d/%s" with groups
                            // ["/a/7/x", "7", "x"] gives "/b/7/x". The recursive call sets and
                            // schedules clearing of the runned values itself.
                            if (data.startsWith("/")) {
                                var groupIndex = 0
                                (Regex("%[d|s]").replace(data) {
                                    match?.groupValues?.getOrNull(++groupIndex) ?: ""
                                }).also { newUrl ->
                                    run = runUrlFor(newUrl)
                                }
                            } else if (data.isNotEmpty()) {
                                // The first non-synthetic declared constructor is used; an unknown
                                // class name throws and is logged by the catch below.
                                val constructor = Class.forName(data).declaredConstructors.first { !it.isSynthetic }
                                constructor.isAccessible = true

                                when {
                                    // View classes get the context first, then captured groups.
                                    // The array length is the larger of the group count (including
                                    // the whole match) and the constructor's parameter count. For
                                    // pattern "/p/%d" and a (Context, Int) constructor, "/p/7"
                                    // gives [context, 7].
                                    View::class.java.isAssignableFrom(constructor.declaringClass) -> {
                                        val maxParams = maxOf(
                                            match?.groups?.size ?: 0,
                                            constructor.parameterTypes.size
                                        )
                                        val args =
                                            collectArgs(match, 0 until maxParams, context)
                                        constructor.newInstance(*args)?.also { v ->
                                            when (v) {
                                                is AbstractDialogView -> {
                                                    v.show(); if (isContain) {
                                                        (context as? BaseActivity)?.caches?.put(modifiedUrl, v)
                                                    }; run = true
                                                }

                                                is View -> {
                                                    addContent(v); if (isContain) {
                                                        (context as? BaseActivity)?.caches?.put(modifiedUrl, v)
                                                    }; run = true
                                                }
                                            }
                                        }
                                    }

                                    // The range starts at 1, so the array holds only captured
                                    // groups; the +1 compensates for that offset. With groups
                                    // ["/r/7", "7"] and a one-parameter constructor, maxParams is
                                    // 2 and args is [7].
                                    Runnable::class.java.isAssignableFrom(constructor.declaringClass) -> {
                                        val maxParams = maxOf(
                                            match?.groups?.size ?: 0,
                                            constructor.parameterTypes.size + 1
                                        )
                                        val args = collectArgs(match, 1 until maxParams, null)
                                        // Первый аргумент в args[0]
                                        constructor.newInstance(*args)?.also {
                                            when {
                                                it is Runnable -> {
                                                    run = true; it.run(); if (isContain) {
                                                        (context as? BaseActivity)?.caches?.put(modifiedUrl, it)
                                                    }
                                                }

                                                else -> null
                                            }
                                        }
                                    }

                                    // Request classes are built with no arguments; the captured
                                    // groups go to Send instead.
                                    Request::class.java.isAssignableFrom(constructor.declaringClass) -> {
                                        constructor.newInstance().also {
                                            when {
                                                it is Request<*> -> {
                                                    run = true
                                                    val maxParams = match?.groups?.size ?: 1
                                                    val args =
                                                        collectArgs(match, 1 until maxParams, null)
                                                    it.Send(*args)
                                                }

                                                else -> null
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        is ObjectPlusMethod -> {
                            (data.method
                                ?: data.target.javaClass.declaredMethods.firstOrNull {
                                    // The first declared method with this name is taken, so
                                    // overloads sharing the name are not told apart.
                                    it.name == data.methodName
                                })?.also { method ->
                                data.method = method
                                method.isAccessible = true
                                // Index 0 gets the shell itself, followed by captured groups,
                                // padded with nulls up to the method's parameter count.
                                val maxParams =
                                    maxOf(match?.groups?.size ?: 0, method.parameterTypes.size)
                                val args =
                                    collectArgs(match, 0 until maxParams, this)
                                method.invoke(data.target, *args)
                                run = true
                            }
                        }

                        is Class<*> -> {
                            // Same argument rule as the View branch; the instance is added only if
                            // it is a View, but run is set either way.
                            val constructor = data.declaredConstructors.first { !it.isSynthetic }
                            constructor.isAccessible = true
                            val maxParams = maxOf(
                                match?.groups?.size ?: 0,
                                constructor.parameterTypes.size
                            )
                            val args = collectArgs(match, 0 until maxParams, context)
                            (constructor.newInstance(*args) as? View)?.let { addContent(it) }
                            run = true
                        }

                        is Runnable -> {
                            // Runnable handlers take their arguments through runnedArgs, set here
                            // to the captured groups from group 1 on.
                            runnedArgs = collectArgs(match, 1 until (match?.groups?.size ?: 1), null)
                            data.run()
                            run = true
                        }

                        is Request<*> -> {
                            // With an exact-key hit, match is null, so Send receives no arguments.
                            val args = collectArgs(match, 1 until (match?.groups?.size ?: 1), null)
                            data.Send(*args)
                            run = true
                        }
                    }
                }

                if (run.not()) {
                    // Generic handlers get the path without its query.
                    run = handlers.any { handler -> handler(this, modifiedUrl) }
                }

                // регистрируем методы с аннотацией [Url] и повторяем поиск
                if (run.not() && methodsListeners.isNotEmpty()) {
                    // Each annotated method is registered under url, and under url2 and url3 when
                    // they are non-empty, replacing any earlier entries. The list is then cleared
                    // and the loop runs again, so the second pass sees the new patterns and then
                    // stops.
                    methodsListeners.forEach { obj ->
                        obj.javaClass.declaredMethods.forEach { method ->
                            method.getAnnotation(Url::class.java)?.also { urlAnnotation ->
                                mapOpenUrlListeners[urlAnnotation.url] = ObjectPlusMethod(obj, method.name)
                                if (urlAnnotation.url2.isNotEmpty()) {
                                    mapOpenUrlListeners[urlAnnotation.url2] = ObjectPlusMethod(obj, method.name)
                                }
                                if (urlAnnotation.url3.isNotEmpty()) {
                                    mapOpenUrlListeners[urlAnnotation.url3] = ObjectPlusMethod(obj, method.name)
                                }
                            }
                        }
                    }
                    methodsListeners.clear()
                    needRepeat = true
                } else {
                    needRepeat = false
                }

                // Only unresolved in-app paths ("/" prefix) are logged, and only after the last
                // pass.
                if (run.not() && needRepeat.not() && modifiedUrl.startsWith("/")) {
                    Logger.send("ErrorUrl", modifiedUrl, "")
                }
            } catch (t: Throwable) {
                // Any failure ends the loop and is logged, except ConcurrentModificationException,
                // which starts another pass with the same URL.
                needRepeat = false
                Logger.send("ErrorUrl", t, modifiedUrl)
                if (t is ConcurrentModificationException) {
                    needRepeat = true
                }
            }
        }

        // Clearing is posted with Delayed.Run rather than done inline, so the runned values stay
        // readable until that block executes.
        Delayed.Run(0) {
            runnedShell = null
            runnedUrl = null
            runnedArgs = null
            runnedMap = null
        }

        return run
    }

    /**
     * Можно ли кешировать этот урл?
     */
    fun isCachableUrl(shell: INavShell, url: String): Boolean {
        // Cachable when the URL is a registered singleton or the shell's nav root manager contains
        // it, and only while the Tests.CleanAllCacheEveryTransition flag is off.
        return (arraySingletons.contains(url) || (shell.navRootManager?.containUrl(url) ?: false))
            && Tests.CleanAllCacheEveryTransition.not()
    }

    /**
     * если singleton, кладем в кеш
     */
    fun checkSingleton(view: View) {
        // Caches the view under its own in-app URL when that URL is a registered singleton;
        // UIScreenDumb views are never cached.
        if (view is IScreenGetUrl) {
            if (view !is UIScreenDumb) {
                if (arraySingletons.contains(view.getInAppUrl()) && Tests.CleanAllCacheEveryTransition.not()) {
                    ((view.context as? BaseActivity)?.caches?.put(view.getInAppUrl(), view))
                }
            }
        }
    }

    /**
     * удалить из кеша
     */
    fun removeFromCache(screen: View): Boolean {
        // Returns false for views without an in-app URL, and true only when the activity cache
        // actually held an entry for it.
        val url = (screen as? IScreenGetUrl)?.getInAppUrl() ?: return false
        return ((screen.context as? BaseActivity)?.caches?.remove(url) != null)
    }

    /**
     * Все урлы
     */
    fun getAllUrls(): List<String> {
        // Returns a fresh list of keys, including placeholder entries added by
        // registerForTokenActivity.
        return mapOpenUrlListeners.keys.toList()
    }

    /**
     * Все deprecated урлы
     */
    fun getDeprecatedUrls(): List<String> {
        // Returns the backing list itself, not a copy.
        return listDeprecated
    }

    /**
     * Все example pattern
     */
    fun getExampleUrls(): List<String> {
        // Returns the backing list itself, not a copy.
        return listExamples
    }

    /**
     * возвращаем паттерн по имеющейся ссылке
     */
    fun searchUrlPattern(url: String): String? {
        // The query is dropped before matching. An exact key is returned as is; otherwise the
        // first key whose regex matches is returned, compiled anew through Urls.getRegex rather
        // than taken from the MyHashMap cache.
        var urlPath = url
        if (urlPath.contains("?")) {
            urlPath = urlPath.splitTokenizer('?')[0]
        }

        return if (mapOpenUrlListeners.containsKey(urlPath)) {
            urlPath
        } else {
            mapOpenUrlListeners.entries.firstOrNull { getRegex(it.key).find(urlPath) != null }?.key
        }
    }

    /**
     * Возвращает аргументы из url которые соотвествуют паттерну
     */
    fun getAllArgsByUrlAndPattern(
        u: String,
        pattern: String,
    ): Pair<Array<Any?>, Map<String, String>>? {
        // If the path equals the pattern, both the args and the map are empty. A regex match with
        // capture groups gives the groups plus query parameters, and a match without groups or no
        // match gives null. For example, "/u/5?tab=a" with "/u/%d" gives ([5], {tab: "a"}).
        var url = u

        var argsOfCurrentUrl: String? = null
        if (u.contains("?")) {
            val parts = u.splitTokenizer('?')
            url = parts[0]
            argsOfCurrentUrl = parts[1]
        }

        if (url == pattern) {
            return Pair(arrayOf<Any?>(), emptyMap())
        }

        return MyHashMap.getRegex(pattern).find(url)?.let { match ->
            if (match.groupValues.size > 1) {
                val queryParams = hashMapOf<String, String>()
                // Query values are kept undecoded, and entries without a value after '=' are
                // skipped.
                argsOfCurrentUrl?.splitTokenizer('&')?.forEach {
                    val keyValue = it.splitTokenizer('=')
                    val value = keyValue.getOrNull(1) ?: return@forEach
                    queryParams[keyValue[0]] = value
                }
                Pair((1 until match.groupValues.size).map { i -> groupValue(match, i) }
                    .toTypedArray(), queryParams)
            } else null
        }
    }

    /**
     * Возвращает аргументы из url которые соотвествуют паттерну
     */
    fun getArgsByUrlAndPattern(u: String, pattern: String): Array<Any?>? {
        // Same path handling as getAllArgsByUrlAndPattern, but without query parameters; returns
        // null on no match or when the pattern has no capture groups.
        var url = u
        if (u.contains("?")) {
            url = u.splitTokenizer('?')[0]
        }

        if (url == pattern) {
            return arrayOf()
        }

        MyHashMap.getRegex(pattern).find(url)?.let { match ->
            if (match.groupValues.size > 1) {
                return (1 until match.groupValues.size).map { i -> groupValue(match, i) }
                    .toTypedArray()
            }
        }

        return null
    }

    /**
     * Соответствует ли url паттерну?
     */
    fun isUrlByPattern(url: String, pattern: String): Boolean {
        // A literal match is accepted without compiling the pattern's regex.
        return url == pattern || MyHashMap.getRegex(pattern)
            .find(url) != null
    }

    /**
     * есть ли паттерн для указанной ссылки
     */
    fun canRunPattern(urlMask: String): Boolean {
        // Checks only exact keys, so a concrete URL that merely matches a placeholder pattern
        // gives false.
        return listNotOpen.contains(urlMask).not() &&
            mapOpenUrlListeners.containsKey(urlMask)
    }

    /**
     * преобразует string в string rgestex
     */
    fun getRegexString(url: String): String {
        // Escapes "|", "/" and "?", then turns placeholders into groups: %d captures digits, and
        // %s captures text without "|" or "/". After an escaped "|", %s may also span "/". For
        // example, "/user/%d" becomes ^\/user\/(\d+)$. Other regex characters such as "." keep
        // their regex meaning.
        return "^" + url
            .replace("|", "\\|")
            .replace("/", "\\/")
            .replace("?", "\\?")
            .replace("%d", "(\\d+)")
            .replace("|%s", "|([^|]+)")
            .replace("%s", "([^|\\/]+)") + "\$"
    }


    /**
     * regex по урлу
     */
    fun getRegex(url: String): Regex {
        // Compiles a new Regex on every call, with no caching.
        return Regex(getRegexString(url))
    }

    /**
     * shellInstance main
     */
    fun shellMain(): UIBaseNavShell? {
        // Takes the first shell, in the order ViewHelper.SearchChildren returns them, whose id is
        // main, profile or token; returns null when none is present.
        return ViewHelper.SearchChildren(UIBaseNavShell::class.java, null).find {
            it.shellId == ShellMain || it.shellId == ShellProfile || it.shellId == ShellToken
        }
    }


    /**
     * В кеше ли этот урл?
     */
    fun isCachedUrl(shell: INavShell, url: String): Boolean {
        // True only when the URL is cachable for this shell and the shell's activity cache already
        // holds it.
        return isCachableUrl(shell, url) && ((shell.context as? BaseActivity)?.caches?.containsKey(url) == true)
    }

}
