package com.session.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.session.core.Core
import com.session.core.TokenSource
import com.session.core.Urls
import com.session.core.runUrl
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import java.net.ServerSocket
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** The backend stand-in (stubs/server), started once in this JVM on a free port of 127.0.0.1. */
object Backend {
    val url: String by lazy {
        val port = ServerSocket(0).use { it.localPort }
        standin.Server.main(arrayOf(port.toString(), "stubs/server/seed.json"))
        "http://127.0.0.1:$port"
    }

    /** The requests served since [mark] (or all), as "METHOD /path?query -> status". */
    fun served(mark: Int = 0): List<String> = synchronized(standin.Server.served) { standin.Server.served.drop(mark) }
    fun mark(): Int = standin.Server.served.size

    /** Calls the stand-in's API directly (to set up and to check what was stored), with a token or none: the status and the body. */
    fun call(token: String?, method: String, path: String, body: String? = null): Pair<Int, String> {
        val c = URL("$url/api/$path").openConnection() as HttpURLConnection
        c.requestMethod = method
        token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) { c.doOutput = true; c.setRequestProperty("Content-Type", "application/json"); c.outputStream.use { it.write(body.toByteArray()) } }
        val code = c.responseCode
        return code to ((if (code < 400) c.inputStream else c.errorStream)?.bufferedReader()?.readText() ?: "")
    }

    /** As [call], as a seed user ("email:password"); fails on an error status. */
    fun ok(login: String, method: String, path: String, body: String? = null): String =
        call(token(login.substringBefore(':'), login.substringAfter(':')).getString("access_token"), method, path, body)
            .also { check(it.first < 400) { "$method $path -> ${it.first}: ${it.second}" } }.second

    /** A token of a seed user, asked of the stand-in by e-mail and password. */
    fun token(email: String, password: String): JSONObject =
        JSONObject(URL("$url/oauth/v2/token?email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")).readText())
}

/**
 * Starts the app from its launcher activity the way the system would, pointed at the backend
 * stand-in through the app's own test-domain settings, and follows the activities it starts.
 */
class AppDriver {
    val app: App get() = RuntimeEnvironment.getApplication() as App
    lateinit var activity: Activity

    /** Starts the app; with a [login] ("email:password") the user is signed in already, as after signing in. */
    fun start(url: String? = null, login: String? = null): AppDriver {
        // the app's classes keep their state from test to test: each test begins signed out, as after a log out
        Core.cleanUserCache(reason = "test start")
        // an earlier test's main shell is never stopped: its socket (opened with that test's token) closes as its onStop would
        com.session.core.utils.socket.SocketHelper.unsubscribe()
        // frames come when the clock reaches their vsync, as on a device (Robolectric's default moves the clock on with each
        // frame asked for, so a view that asks for a frame on every frame while shown, as the tasks' counters strip does, never lets the looper idle)
        ShadowChoreographer.setPaused(true)
        Core.TestDomain.save(true)
        Core.CustomDomain.save(Backend.url)
        Core.CustomDomainWebSocket.save(standin.Sockets.url)
        // the app store's page of the app (its current version) is served by the stand-in too
        com.session.updates.ComponentActivityAppUpdate.storeUrl = Backend.url
        if (login != null) Backend.token(login.substringBefore(':'), login.substringAfter(':')).let {
            Core.saveToken(it.getString("access_token"), it.optString("refresh_token"), TokenSource.Phone)
        }
        val intent = Intent(app, ActivitySplash::class.java)
        if (url != null) intent.putExtra("url", url)
        activity = Robolectric.buildActivity(ActivitySplash::class.java, intent).setup().get()
        return settle()
    }

    /** Runs the main looper while background work (requests) goes on, following started activities. */
    fun settle(millis: Long = 3000): AppDriver {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            // the clock moves on with real time, so that delayed and repeating tasks run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            follow()
            Thread.sleep(20)
        }
        return this
    }

    private fun follow() {
        val next = shadowOf(app).nextStartedActivity ?: return
        // an intent of the system (a permission request, a share) names no component of the app
        val cls = Class.forName(next.component?.className ?: return).asSubclass(Activity::class.java)
        activity = Robolectric.buildActivity(cls, next).setup().get()
    }

    /** Opens an in-app URL in the main shell, as a link or a notification would. */
    fun open(url: String, millis: Long = 3000): AppDriver {
        runUrl(url)
        return settle(millis)
    }

    /** The screen on top of the main shell. */
    val screen: View? get() = Urls.shellMain()?.currentView

    /** Waits until a text is on screen, then returns true; false after the timeout. */
    fun waitForText(text: String, millis: Long = 10000): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            if (texts().any { it.contains(text) }) return true
            settle(100)
        }
        return false
    }

    fun views(root: View = activity.window.decorView): List<View> =
        listOf(root) + if (root is ViewGroup && root.visibility == View.VISIBLE) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    private fun textOf(v: View): String? = when (v) {
        is TextView -> v.text?.toString()
        else -> v.contentDescription?.toString()
    }?.takeIf { it.isNotBlank() && v.isShown }

    fun texts(root: View = activity.window.decorView): List<String> = views(root).mapNotNull { textOf(it) }

    /** The dialogs shown now: windows of their own over the activity's. */
    fun dialogs(): List<android.app.Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    fun type(text: String): AppDriver {
        val editors = views().filterIsInstance<EditText>().filter { it.isShown && it.isEnabled && it.isFocusable }
        // typed at the caret, as a keyboard would, so that editors that watch their input see it
        val editor = editors.firstOrNull { it.hasFocus() } ?: editors.first()
        editor.text.insert(maxOf(editor.selectionStart, 0), text)
        return settle(500)
    }

    fun tap(text: String): AppDriver {
        val view = views().lastOrNull { textOf(it) == text } ?: views().last { textOf(it)?.contains(text) == true }
        var v: View? = view
        while (v != null && !v.isClickable) v = v.parent as? View
        (v ?: view).performClick()
        return settle()
    }

    fun back(): AppDriver {
        activity.onBackPressed()
        return settle()
    }

    fun screenshot(file: File): File {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        // each shown dialog over it, centred as a dialog's window is
        for (d in dialogs()) d.window!!.decorView.let { v ->
            canvas.save(); canvas.translate((root.width - v.width) / 2f, (root.height - v.height) / 2f); v.draw(canvas); canvas.restore()
        }
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
