/*
 * Bridges the app's analytics, crash-report and Dynamic Links needs to Firebase, and onLoad
 * registers this one object under both the IFirebaseHelper and IFabricHelper names. Analytics
 * calls build a Bundle per event and pass it to FirebaseAnalytics, while crash calls write keys
 * and log lines to Crashlytics. Dynamic Link calls wrap Firebase Tasks in suspendCoroutine, with
 * the listener classes each resuming the continuation once. The domain and iOS settings are shared
 * state set by the register methods and read only when a link is built.
 */
package com.session.firebase

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.annotation.Keep

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.iid.FirebaseInstanceId
import com.session.core.BaseApp
import com.session.core.Urls
import com.session.core.api.requestProfile
import com.session.core.interfaces.DataIosApp
import com.session.core.interfaces.IFabricHelper
import com.session.core.interfaces.IFabricPurchaseEvent
import com.session.core.interfaces.IFirebaseHelper
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.utils.LoggerCore
import com.garraria.AppHolder
import com.garraria.DeviceIdentifier
import com.garraria.Logger
import com.garraria.modules.Helpers
import com.garraria.modules.IModuleLoader

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

@Keep
class ModuleLoader : IModuleLoader(),
    IFirebaseHelper,
    IFabricHelper {
    /**
     * Host used as the short-link prefix in createDynamicLink, and registerDynamicLinkDomain must
     * run before a link is built for a new value to apply.
     */
    private var domain = "sessiaclient.page.link"
    /**
     * While this is null, created links carry no iOS parameters.
     */
    private var iosParams: DataIosApp? = null
    override fun onLoad() {
        super.onLoad()
        Helpers.register("com.session.core.interfaces.IFirebaseHelper", this)
        Helpers.register("com.session.core.interfaces.IFabricHelper", this)
    }

    override fun getName(): String {
        return "Firebase"
    }


    // Turns a URL pattern into a valid Firebase event name
    private fun forFirebase(text: String): String {
        // Placeholders become "id" first, then each run of other characters becomes "_" and one
        // leading "_" is dropped, so "/user/%d/edit" gives "user_id_edit", while a trailing "_" is
        // kept.
        return text.replace("%d", "id")
            .replace("%s", "id")
            .replace("[^A-Za-z0-9]+".toRegex(), "_")
            .replace("^_".toRegex(), "")
    }

    override fun isGooglePlayServicesAvailable(context: Context): Boolean {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }

    override fun getToken(): String? {
        var result: String? = null
        try {
            // Tasks.await blocks the caller until the task ends, and any exception, including
            // await's refusal to run on the main thread, is caught, so the method returns null.
            val token = Tasks.await(
                FirebaseInstanceId.getInstance().instanceId
            )
            result = token.token
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return result
    }

    override fun sendFirebaseDynamicLink(intent: Intent) {
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
            .addOnCompleteListener {}
            .addOnCanceledListener {}
    }

    override fun initFabric() {
        try {
            // If this throws, for example before Firebase is set up, the app is initialized and
            // the send retried once, and a second failure is only printed.
            FirebaseCrashlytics.getInstance().sendUnsentReports()
        } catch (ex: Throwable) {
            try {
                FirebaseApp.initializeApp(BaseApp.current)
                FirebaseCrashlytics.getInstance().sendUnsentReports()
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
        }
    }

    override fun setCrashInfo(history: String) {
        FirebaseCrashlytics.getInstance().apply {
            // Falls back to the device id when no profile is cached.
            setUserId(requestProfile.cacheData?.member_id ?: DeviceIdentifier.ID())
            setCustomKey("username", requestProfile.cacheData?.username ?: "")
            setCustomKey("history", history)
            try {
                // Takes up to 30 entries from the reversed queue under keys "z_logs_tens_units",
                // so index 23 is stored as "z_logs_2_3". Any error while reading the queue goes to
                // Logger instead of the caller.
                LoggerCore.queueLastLog.reversed().take(30).forEachIndexed { index, log ->
                    setCustomKey("z_logs_${index / 10}_${index % 10}", log)
                }
            } catch (ex: Throwable) {
                Logger.send("ErrorConcurrent", ex)
            }
        }
    }

    override fun log(tag: String?, message: String?) {
        try {
            // A null tag or message is written as the text "null".
            FirebaseCrashlytics.getInstance().log("$tag: $message")
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }

    override fun createPurchaseEvent(): IFabricPurchaseEvent {
        return PurchaseEvent()
    }

    override fun logSignUp() {
        // Without a cached profile, both fields are sent as empty strings.
        FirebaseAnalytics.getInstance(AppHolder.get()).apply {
            logEvent("sign_up", Bundle().apply {
                putString("username", requestProfile.cacheData?.username ?: "")
                putString("memberId", requestProfile.cacheData?.member_id ?: "")
            })
        }
    }

    override fun logLogin() {
        FirebaseAnalytics.getInstance(AppHolder.get()).apply {
            logEvent("login", Bundle().apply {
                putString("username", requestProfile.cacheData?.username ?: "")
                putString("memberId", requestProfile.cacheData?.member_id ?: "")
            })
        }
    }

    override fun logPurchase(event: IFabricPurchaseEvent) {
        FirebaseAnalytics.getInstance(AppHolder.get()).apply {
            logEvent("view_item", Bundle().apply {
                (event as? PurchaseEvent)?.run {
                    itemId?.let { putString("item_id", it) }
                    itemName?.let { putString("item_name", it) }
                    itemPrice?.let { putDouble("item_price", it.toDouble()) }
                    currency?.let {
                        putString(
                            "currency",
                            it.currencyCode
                        )
                    }
                    success?.let { putBoolean("success", it) }
                    // Custom pairs go in last, so a custom key such as "item_id" replaces the
                    // typed value.
                    custom.forEach { (key, value) -> putString(key, value) }
                }
            })
        }
    }

    override fun onCustomEvent(eventType: String?, attr: Map<String, String>) {
        FirebaseAnalytics.getInstance(AppHolder.get()).apply {
            // A null event type is logged as "purchase".
            logEvent(eventType ?: "purchase", Bundle().apply {
                attr.forEach { (key, value) -> putString(key, value) }
            })
        }
    }

    override fun sendCustomTracking(eventType: String, eventProperties: Map<String, Any>) {
        FirebaseAnalytics.getInstance(AppHolder.get()).apply {
            logEvent(eventType, Bundle().apply {
                // Values of any other type are silently dropped, so a Long such as 5L never
                // reaches the bundle.
                eventProperties.forEach { (key, value) ->
                    when (value) {
                        is String -> putString(key, value)
                        is Int -> putInt(key, value)
                        is Float -> putFloat(key, value)
                        is Double -> putDouble(key, value)
                        is Boolean -> putBoolean(key, value)
                    }
                }
            })
        }
    }

    override fun requestStartSMSRetriever() {
        SmsRetriever.getClient(BaseApp.current).startSmsRetriever()
    }

    override fun registerDynamicLinkDomain(domain: String) {
        this.domain = domain
    }

    override fun registerIosApp(params: DataIosApp) {
        iosParams = params
    }

    /**
     * The deep link uses the app's own domain, while the short-link prefix uses the registered
     * domain.
     */
    override suspend fun createDynamicInviteLink(invite: String): Uri? =
        createDynamicLink("https://${BaseApp.current.domain}?invite=$invite")

    override suspend fun createDynamicLink(link: String): Uri =
        suspendCoroutine<Uri?> { continuation ->
            try {
                FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(Uri.parse(link))
                    .setDomainUriPrefix("https://$domain")
                    .setAndroidParameters(
                        DynamicLink.AndroidParameters.Builder().build()
                    )
                    .apply {
                        iosParams?.let { params ->
                            setIosParameters(
                                DynamicLink.IosParameters.Builder(params.iosBundle)
                                    .setAppStoreId(params.appStoreId)
                                    .build()
                            )
                        }
                    }.buildShortDynamicLink()
                    .addOnCompleteListener (ShortLinkCompleteListener(continuation))
                    .addOnCanceledListener (ShortLinkCanceledListener(continuation))
            } catch (ex: Throwable) {
                // A failure while building the request resumes with null, which yields the long
                // link.
                continuation.resume(null)
            }
        } ?: Uri.parse(link) // no short link: the long link itself

    override suspend fun getFirebaseDynamicLink(intent: Intent): Uri? =
        suspendCoroutine { continuation ->
            FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
                .addOnCompleteListener (DynamicLinkCompleteListener(continuation))
                .addOnCanceledListener (DynamicLinkCanceledListener(continuation))
        }

    override fun sendTracking(content: android.view.View) {
        try {
            FirebaseAnalytics.getInstance(AppHolder.get()).apply {
                (content as? IScreenGetUrl)?.let {
                    // The parameter values come from the raw URL, so "/user/42" gives "user_42".
                    val actionName = forFirebase(it.getInAppUrl())
                    // This return leaves sendTracking itself, so a URL with no matching pattern
                    // logs nothing.
                    val url = Urls.searchUrlPattern(it.getInAppUrl()) ?: return
                    logEvent(forFirebase(url), Bundle().apply {
                        putString("url", actionName)
                        putString("screen_name", actionName)
                        putString("title", it.title?.toString() ?: "")
                    })
                }
            }
        } catch (ex: Throwable) {
            // Any failure, including inside Firebase, is reported here and never reaches the
            // caller.
            Logger.send("ErrorFirebase", ex)
        }
    }

}
