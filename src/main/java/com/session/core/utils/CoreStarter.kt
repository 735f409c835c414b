/*
 * Starts the app's own screens and external handlers through Intents. Add and Replace both record
 * the target class name in HistoryHelper and attach an optional Serializable under ARGS. Replace
 * also clears the task, so the target becomes the only activity in it. Main and Splash use atomic
 * flags so that repeated calls start a single activity until MainLaunched or SplashLaunched resets
 * the flag. Links go first to a non-browser app on API 30+, then custom tabs, then a plain view
 * intent and finally the in-app ActivityWeb.
 */
package com.session.core.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast

import com.session.core.BaseApp
import com.session.core.activity.ActivityImage
import com.session.core.activity.ActivityVideoView
import com.session.core.activity.ActivityWeb
import com.session.core.activity.gallery.ActivityPhotoViewer
import com.session.core.activity.gallery.DataGallery
import com.session.core.interfaces.IExoPlayerHelper
import com.session.core.interfaces.getApplicationHelper
import com.session.core.interfaces.getCustomTabs
import com.session.core.interfaces.getParseHelper
import com.garraria.HistoryHelper
import com.garraria.AppInfo
import com.garraria.Logger
import com.garraria.getStr
import com.garraria.blur.BitmapBlur
import com.garraria.modules.Helpers

import java.io.Serializable
import java.util.concurrent.atomic.AtomicBoolean

@Suppress("SameParameterValue")
object CoreStarter {

    /**
     * Set by Main before starting and cleared only by MainLaunched, which the launched screen has
     * to call; until then every later Main call does nothing.
     */
    private val isMainStarting = AtomicBoolean(false)
    private val isSplashStarting = AtomicBoolean(false)

    /**
     * Extra key under which Add and Replace put the Serializable argument.
     */
    const val ARGS = "ARGS"
    @JvmStatic
    private fun Add(context: Context, c: Class<*>, value: Serializable?) {

        val inte = Intent(context, c)

        if (value != null)
            inte.putExtra(ARGS, value)

        // The history entry is recorded before startActivity, so it stays even if the start
        // throws.
        HistoryHelper.add(c.simpleName)
        context.startActivity(inte)
    }
    @JvmStatic
    private fun Replace(context: Context, c: Class<*>, value: Serializable?) {

        val inte = Intent(context, c)
            // Android applies CLEAR_TASK only together with NEW_TASK, and NEW_TASK also allows
            // starting from a non-activity context.
            inte.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)

        if (value != null)
            inte.putExtra(ARGS, value)

        HistoryHelper.add(c.simpleName)
        context.startActivity(inte)
    }

    // photo
    //------------------------------------------------------------------------------------------------------------------------------------
    fun Photo(context: Context, url: String) {
        // The url string itself is the Serializable argument stored under ARGS.
        Add(context, ActivityImage::class.java, url)
    }

    @JvmStatic
    fun Video(context: Context, url: String) {

        // When Helpers returns no IExoPlayerHelper, the elvis branch starts ActivityVideoView with
        // the parsed url as intent data.
        Helpers.get(IExoPlayerHelper::class.java)?. let { helper ->
            helper.playVideo(context, url)
        }
            ?: try {
                val i = Intent(context, ActivityVideoView::class.java)
                i.data = Uri.parse(url)
                context.startActivity(i)

            } catch (e: Exception) {
                e.printStackTrace()
            }
    }
    //------------------------------------------------------------------------------------------------------------------------------------


    // browser
    //------------------------------------------------------------------------------------------------------------------------------------
    @JvmStatic
    fun WebView(context: Context, url: String) {
        try {
            val i = Intent(context, ActivityWeb::class.java)
            i.data = Uri.parse(url)
            context.startActivity(i)

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    //------------------------------------------------------------------------------------------------------------------------------------
    @JvmStatic
    private fun openByViewIntentOrWebView(context: Context, link: String) {
        try {
            // Any failure to start the implicit view intent, usually no handler, falls back to the
            // in-app web view with the same link.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            context.startActivity(intent)
        } catch (handlerNotFound: Exception) {
            handlerNotFound.printStackTrace()
            WebView(context, link)
        }
    }

    // On Android 11+ a non-browser app is tried first, then custom tabs, then a view intent or the in-app web view
    @JvmStatic
    fun openSome(context: Context, link: String) {

        // Custom tabs receive the fallback lambda and the link, and call the fallback when they
        // cannot open it; without custom tabs the fallback runs directly.
        val openedInAppNow = {
            val fallBackToExternalAppOrBackgroundTab =
                { it: String ->
                    openByViewIntentOrWebView(
                        context,
                        it
                    )
                }

            val customTabs = getCustomTabs()

            if (customTabs != null)
                customTabs.openCustomTabs(context, link, fallBackToExternalAppOrBackgroundTab)

            else
                fallBackToExternalAppOrBackgroundTab(link)
        }

        if (Build.VERSION.SDK_INT >= 30) {
            try {
                val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                // With this flag the start succeeds only if a non-browser app handles the link;
                // otherwise ActivityNotFoundException is thrown. Only that exception is caught, so
                // other failures reach the caller.
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER)
                context.startActivity(viewIntent)

            } catch (activityNotFound: ActivityNotFoundException) {
                openedInAppNow()
            }

        } else
            openedInAppNow()
    }
    //------------------------------------------------------------------------------------------------------------------------------------

    fun AppDetails(context: Context): Boolean {

        // Opens the system settings page for this package; any Throwable makes the method return
        // false instead of throwing.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", AppInfo.getPackageName(), null)
        intent.data = uri

        return try {
            context.startActivity(intent)
            true

        } catch (e: Throwable) {
            false
        }
    }

    // other
    //------------------------------------------------------------------------------------------------------------------------------------
    fun Main(context: Context) {
        // With two quick calls, the first flips the flag from false to true and starts the
        // activity, and the second sees true and returns.
        if (isMainStarting.compareAndSet(false, true)) {
            HistoryHelper.add("StarterMain")

            val cls = getApplicationHelper().mainActivity
            // The class name comes from the application helper and is turned into a Class by
            // InvokeHelper.createClass.
            Replace(context, InvokeHelper.createClass<Activity>(cls), null)
        }
    }
    fun MainLaunched() {
        isMainStarting.set(false)
    }

    fun Splash(context: Context) {
        if (isSplashStarting.compareAndSet(false, true)) {
            HistoryHelper.add("StarterSplash")
            val activity = getApplicationHelper().let {
                val currentActivity = BaseApp.currentActivity
                val activityClass = it.splashActivity
                // If the splash class is already the current activity, that instance is finished
                // before a new one is started.
                if (currentActivity != null && currentActivity.javaClass.name == activityClass) {
                    currentActivity.finish()
                }
                // A class name that cannot be found throws here uncaught, and isSplashStarting
                // then stays true.
                Class.forName(activityClass)
            }
            Replace(context, activity, null)
        }
    }
    fun SplashLaunched() {
        isSplashStarting.set(false)
    }

    fun RegToken(context: Context) {

        val cls = getApplicationHelper().tokenActivity
        Replace(context, InvokeHelper.createClass<Activity>(cls), null)
    }

    fun RegProfile(context: Context) {

        // The registration screen is looked up by name at runtime; if that class is absent,
        // ClassNotFoundException reaches the caller.
        val  activity= Class.forName("com.session.registration.activity.ActivityRegProfile")

        Replace(context, activity, null)
    }

    @JvmStatic
    fun Open(context: Context, url: String, mimeType: String?) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (mimeType != null) {
                    // setDataAndType keeps the already parsed uri and adds the type, because
                    // setType alone would clear the data.
                    intent.setDataAndType(intent.data, mimeType)
                    intent.putExtra("android.intent.extra.MIME_TYPES", mimeType)
                }
            }
            context.startActivity(intent)

        } catch (e: Exception) {
            // Any failure, including no matching handler, only shows this toast.
            Toast.makeText(context, "No handler for this type of file.", Toast.LENGTH_LONG).show()
        }
    }

    @JvmStatic
    fun Share(context: Context, title: CharSequence?, url: String) {
        try {
            val sharingIntent = Intent(Intent.ACTION_SEND)

            if (title != null) {
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title)
            }

            var content = url
            // The decode covers the title as well; title "Hi" and url "a%20b" give "Hi\n\na b".
            content = Uri.decode(if (title == null) content else "$title\n\n$content")
            sharingIntent.putExtra(Intent.EXTRA_TEXT, content)
            sharingIntent.type = "text/plain"

            // The chooser is titled by the "send" string resource; failures are logged, not
            // thrown.
            context.startActivity(Intent.createChooser(sharingIntent, getStr("send")))

        } catch (e: Exception) {
            Logger.send(e)
        }
    }

    fun Sms(context: Context, phoneNumber: String, message: String) {
        val smsIntent = Intent(Intent.ACTION_SENDTO)
        smsIntent.data = Uri.parse("smsto:$phoneNumber")
        smsIntent.putExtra("sms_body", message)

        // Without an SMS handler the method silently does nothing.
        if (smsIntent.resolveActivity(context.packageManager) != null) {
            context.startActivity(smsIntent)
        }
    }

    @JvmStatic
    fun Gallery(context: Context, gallery: DataGallery) {

        try {
            val inte = Intent(context, ActivityPhotoViewer::class.java)

            // The viewer reads its gallery from this static setter, so it must be set before
            // startActivity. A screenshot, when present, goes through
            // BitmapBlur.transformToMaxSize; otherwise null is stored.
            ActivityPhotoViewer.setCurrentGallery(gallery, getParseHelper()
                .getBitmapScreenshot(100)
                ?.let { bitmap ->
                    BitmapBlur.transformToMaxSize(bitmap)
                })

            context.startActivity(inte)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
