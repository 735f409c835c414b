/*
 * Shows a splash screen with a centred logo and progress animation, then prepares the app in a
 * background coroutine and routes to the next screen. onCreate builds the layout and starts
 * otherOnCreateTasks. That task refreshes configs and settings, then runs handleUrlIfNeed on the
 * launch intent. The URL handlers are tried in a fixed order: the CRM login links, the subclass
 * hook, then the standard handler for domain and then domain2. The splash either finishes because
 * an existing main shell took the URL, or waits for module preload and hands off to
 * AuthHelper.toNextScreen.
 */
package com.session.registration.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout

import com.session.core.BaseApp
import com.session.core.Core
import com.session.core.TokenSource
import com.session.core.Urls
import com.session.core.activity.BaseActivity
import com.session.core.api.RequestExternalAuth
import com.session.core.api.RequestLocales
import com.session.core.api.RequestSettingsHelper
import com.session.core.dialog.showProgress
import com.session.core.extensions.getCacheDataAsync
import com.session.core.extensions.notEmpty
import com.session.core.extensions.sendReferal
import com.session.core.getStringArg0
import com.session.core.interfaces.IFirebaseHelper
import com.session.core.interfaces.ProgressType
import com.session.core.interfaces.api
import com.session.core.interfaces.parseHelper
import com.session.core.interfaces.sessiaProgress
import com.session.core.receiver.ReceiverInAppUrl
import com.session.core.utils.AuthHelper
import com.session.core.utils.CoreStarter
import com.session.core.utils.Delayed
import com.session.core.utils.ReferralHelper
import com.session.core.utils.ResourceHelper
import com.session.core.utils.StringResourceProvider
import com.garraria.Display
import com.garraria.EventHooks
import com.garraria.ScreenUtils
import com.garraria.io.IO
import com.garraria.modules.Helpers
import com.garraria.shorts.LPR

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class BaseActivitySplash : BaseActivity() {
    private var lastMainActivity: BaseActivityMain? = null
    private lateinit var mContainer: RelativeLayout

    /**
     * Subclasses can override these three hooks to change the look. createLogo is called once per
     * use, so each view gets its own drawable instance.
     */
    open fun createBackground(): Drawable = ColorDrawable(Color.WHITE)
    open fun createLogo(): Drawable = sessiaProgress.createSessiaProgressDrawable(this, ProgressType.CURVES_F)
    open fun getLogoSize() = ScreenUtils.getRealSizeIntNotScaled(155)

    /**
     * Taken before super.onCreate and passed to AuthHelper.toNextScreen, so it marks when the
     * splash started.
     */
    private var startTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        lastMainActivity = BaseApp.currentActivity as? BaseActivityMain

        startTime = System.currentTimeMillis()
        // Assigned before super.onCreate, so the value is already set while the base onCreate
        // runs.
        validateBaseAppTasksOnCreate = false
        super.onCreate(savedInstanceState)
        mContainer = RelativeLayout(this).apply {
            background = createBackground()
        }

        // The progress surface gets the container's own background drawable plus a fresh logo.
        val progress = sessiaProgress.createSessiaProgressSurfaceView(this, mContainer.background, createLogo())

        val size = getLogoSize()
        // A plain view showing the logo is added first. In a RelativeLayout later children draw on
        // top, so the progress surface covers it at the same size and centre.
        val surfaceProgress = View(this).also {
            it.background = createLogo()
        }
        mContainer.run {
            addView(surfaceProgress, LPR.create(size, size).center().get())
            addView(progress, LPR.create(size, size).center().get())
        }
        Display.Setup(mContainer)
        setContentView(mContainer)

        // The window background uses the same drawable as the container, so the two match behind
        // the content.
        window.decorView.background = mContainer.background
        otherOnCreateTasks()
    }

    open fun handleUrlIfNeedForApp(url: String, action: UrlFrom): UrlHandlerResult = UrlHandlerResult.NotHandled

    private fun retrieveInAppUrl(url: String): String {
        val uri = Uri.parse(url)

        return with(uri) {
            "$path${queryParameterNames.filterNot { it in utmParameters }.let { if (it.isNotEmpty()) "?${it.joinToString("&") { it + "=" + getQueryParameter(it) }}" else "" }}"
        }
    }

    /**
     * Если есть utm теги - возвращает строку с inappurl и найденными utm param
     * Иначе null
     * */
    private fun retrieveUtmParams(url: String): String? {
        val uri = Uri.parse(url)

        return with(uri) {
            queryParameterNames.filter { it in utmParameters }
                    .let {
                        if (it.isEmpty())
                            null
                        else
                            "url=${retrieveInAppUrl(url)}&${it.joinToString("&") { it + "=" + getQueryParameter(it) }}"
                    }
        }
    }

    /**
     * Created when the activity object is constructed, before onCreate, and handed to
     * toNextScreen.
     */
    private val taskFirstNeededResources = ResourceHelper.getPreloadFirstNeededResourcesTask()
    private fun otherOnCreateTasks(): Job = BaseApp.launch(Dispatchers.IO) {
        // The cached-locales read starts first so it runs alongside the setup steps below.
        val taskLocales = RequestLocales.getCacheDataAsync()

        parseHelper.checkConfigsStorageAndUpdates()
        EventHooks.Run(this@BaseActivitySplash, EventHooks.OnCreate)
        RequestSettingsHelper.setup()

        // A true result means an existing main shell opened the URL. The splash then closes and
        // skips both the update job and navigation.
        if (intent?.let { handleUrlIfNeed(it) } == true) {
            finish()
            return@launch
        }

        // This child job is not awaited before navigation. With no token and no cached locales, it
        // requests locales after refreshing strings and resources.
        launch(Dispatchers.IO) {
            StringResourceProvider.checkUpdates()
            ResourceHelper.checkUpdates()
            if (Core.token.get() != null) return@launch
            if (taskLocales.await() == null)
                RequestLocales.Send()
        }

        BaseApp.current.taskPreloadModulesAndCache.join()   // ждем подгрузки модулей
        AuthHelper.toNextScreen(this@BaseActivitySplash, true, startTime, taskFirstNeededResources)
    }

    /**
     * Renders the logo into a 310x310 PNG in temp/logo_progress.png after a 300 ms delay.
     */
    private fun saveLogoToPng() {
        val logo = createLogo()
        val size = getLogoSize()

        logo.bounds = Rect(0, 0, size, size)
        Delayed.Run(300) {
            val sizeBitmap = 310
            val bitmap = Bitmap.createBitmap(sizeBitmap, sizeBitmap, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // If getLogoSize returned 155, scale is 2.0, so the logo fills the bitmap.
            val scale = sizeBitmap.toFloat() / size
            canvas.scale(scale, scale)
            logo.draw(canvas)
            IO.BitmapToPNGFile(IO.FileFromStoreAndName("temp", "logo_progress.png"), bitmap)
        }
    }

    /**
     * Returns true only for HandledOnExistMain. A HandledOnStart result, or a URL no handler took,
     * returns false so the splash goes on to toNextScreen.
     */
    private suspend fun handleUrlIfNeed(intent: Intent): Boolean {
        var urlFrom = UrlFrom.Intent
        // The "url" extra wins over intent data. A Firebase dynamic link path is read only when
        // there is no token, and only that source sets urlFrom to Firebase.
        val url: String? = intent.getStringExtra("url")
                ?: intent.data?.toString()
                ?: if (Core.token.get() == null) {
                    Helpers.get(IFirebaseHelper::class.java)?.getFirebaseDynamicLink(intent)?.path?.also {
                        urlFrom = UrlFrom.Firebase
                    }
                } else null


        // With no URL, the result of opening on an existing main shell alone decides whether the
        // splash finishes.
        if (url == null) return ReceiverInAppUrl.startUrlOnExistMainShell()

        Urls.addOpenWebException(url)
        BaseApp.current.taskPreloadModulesAndCache.join()
        val handledByStandardCrmHandler = standardCrmUrlHandler(url)

        // The first handler reporting handled ends the chain.
        when {
            handledByStandardCrmHandler.handled -> return handledByStandardCrmHandler == UrlHandlerResult.HandledOnExistMain
            else -> {
                val handledByProjectHandler = handleUrlIfNeedForApp(url, urlFrom)

                if (handledByProjectHandler.handled) return handledByProjectHandler == UrlHandlerResult.HandledOnExistMain
            }
        }

        val app = BaseApp.current
        val handledByStandardHandler = standardUrlHandler(url, app.domain.toString(), urlFrom)

        when {
            handledByStandardHandler.handled -> return handledByStandardHandler == UrlHandlerResult.HandledOnExistMain
            // domain2 is tried only when it is set and the primary domain did not match.
            app.domain2 != null -> {
                val handledByStandardHandler2 = standardUrlHandler(url, app.domain2.toString(), urlFrom)

                if (handledByStandardHandler2.handled) return handledByStandardHandler2 == UrlHandlerResult.HandledOnExistMain
            }
        }

        // A URL no handler took is kept raw as the next URL.
        Core.nextUrl.save(url)
        return false
    }

    /**
     * Handles two link shapes on either domain: logintoapp?token=… and
     * login_external?code=…&type_id=…&country_id=…. Anything else returns NotHandled.
     */
    private suspend fun standardCrmUrlHandler(url: String): UrlHandlerResult {
        val app = BaseApp.current
        return if (url.startsWithDomain("${app.domain}/logintoapp?")
                || (app.domain2 != null) && url.startsWithDomain("${app.domain2}/logintoapp?")) {
            val uri = Uri.parse(url)

            val token = uri.getQueryParameter("token")?.notEmpty()
            val refreshToken = uri.getQueryParameter("refresh_token")?.notEmpty()

            if (token == null)
                UrlHandlerResult.NotHandled
            else {
                // The user cache is cleared twice, 500 ms and then 700 ms apart, before the new
                // token and optional refresh token are saved.
                delay(500L)
                Core.cleanUserCache(tag = "splash1")
                delay(700L)
                Core.cleanUserCache(tag = "splash2")
                Core.saveToken(token, refreshToken, TokenSource.Backdoor)
                UrlHandlerResult.HandledOnStart
            }
        } else if (url.startsWithDomain("${app.domain}/login_external?")
                || (app.domain2 != null) && url.startsWithDomain("${app.domain2}/login_external?")) {
            val uri = Uri.parse(url)

            val code = uri.getQueryParameter("code")?.notEmpty()
            val legalType = uri.getQueryParameter("type_id")?.toIntOrNull()
            val country = uri.getQueryParameter("country_id")?.toIntOrNull()

            // Any missing value, or a non-numeric type_id or country_id, leaves the URL to the
            // later handlers.
            if (code == null || legalType == null || country == null) {
                UrlHandlerResult.NotHandled
            } else {
                suspendCoroutine<Boolean> { continuation ->
                    var resumeOnce: ((Boolean) -> Unit)? = { continuation.resume(it) }
                    RequestExternalAuth.args(country, legalType, code)
                            .let {
                                showProgress(RequestExternalAuth, this, it) { resumeOnce?.invoke(true).also { resumeOnce = null } }
                            }.setCloseCallback { resumeOnce?.invoke(false).also { resumeOnce = null } }
                }

                // HandledOnStart is returned whether the external auth succeeded or the dialog was
                // closed.
                UrlHandlerResult.HandledOnStart
            }
        } else UrlHandlerResult.NotHandled
    }

    /**
     * Prefix match for the http, https and sessia schemes, case-sensitive.
     */
    private fun String.startsWithDomain(domain: String): Boolean {
        return startsWith("http://$domain", false) || startsWith("https://$domain", false) || startsWith("sessia://$domain", false)
    }

    /**
     * Once the domain matches, this always reports the URL as handled.
     */
    private fun standardUrlHandler(url: String, startDomain: String, urlFrom: UrlFrom): UrlHandlerResult {
        return when {
            !url.startsWithDomain(startDomain) -> UrlHandlerResult.NotHandled
            else -> {
                val uri = Uri.parse(url)
                // An explicit inappurl parameter wins over the path rebuilt from the link.
                val inAppUrl = uri.getQueryParameter("inappurl") ?: retrieveInAppUrl(url)
                // The member id comes from member_id, then invite, then the argument of an
                // /account/%s in-app URL.
                val invitePartnerMemberId = uri.getQueryParameter("member_id")
                        ?: uri.getQueryParameter("invite")
                        ?: Urls.getArgsByUrlAndPattern(inAppUrl, "/account/%s")?.getStringArg0()

                // A metrics action is sent only when utm tags exist. The screen is /login/phone
                // without a token, otherwise the in-app path.
                retrieveUtmParams(url)?.let {
                    val screen = if (Core.token.get() == null) "/login/phone" else retrieveInAppUrl(url)

                    val args = api.metricsApi.argsAction(screen, urlFrom.toString(), "utm", it)
                    api.metricsApi.action.Send(*args)
                }

                // When an existing main shell opens the URL, the referral is sent now. Otherwise
                // it is scheduled and the in-app URL is saved for after start.
                if (ReceiverInAppUrl.startUrlOnExistMainShell(inAppUrl)) {
                    invitePartnerMemberId?.sendReferal()

                    UrlHandlerResult.HandledOnExistMain
                } else {
                    invitePartnerMemberId?.run(ReferralHelper::scheduleInviteOrReferral)

                    Core.nextUrl.save(inAppUrl)

                    UrlHandlerResult.HandledOnStart
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, not only on the first.
        CoreStarter.SplashLaunched()
    }

    /**
     * Lets this window show over the lock screen and turn the screen on.
     */
    fun unlockScreen() {
        window.run {
            addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
            addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }
    }

    /**
     * These five names split a query between the utm part and the in-app URL.
     */
    private val utmParameters = listOf("utm_content", "utm_medium", "utm_source", "utm_campaign", "utm_term")
}
