package com.session.app

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.webkit.WebView
import android.graphics.Point
import android.view.MotionEvent
import android.view.View
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.messaging.RemoteMessage
import com.session.core.Events
import com.session.core.activity.ActivityWeb
import com.session.core.activity.gallery.ActivityPhotoViewer
import com.session.core.activity.gallery.DataGallery
import com.session.core.activity.pickimage.ActivityPickImage
import com.session.core.interfaces.IMetricsHelper
import com.session.core.receiver.ReceiverInAppUrl
import com.session.core.utils.CoreStarter
import com.session.core.utils.PickFileParamsBuilder
import com.session.core.utils.Tests
import com.session.core.utils.createPickFileSelectorData
import com.session.core.utils.pickFromGallery
import com.session.firebase.PushNotificationService
import com.session.maps.ui.items.UIPanelMapDefaultInfo
import com.session.useractivity.UserActivityHelper
import com.garraria.EventsUtils
import com.garraria.modules.Helpers
import com.garraria.updater.int_
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Crash reports, maps, media, push, other services. */
@RunWith(RobolectricTestRunner::class)
class PlatformJobsTest {
    private val owner = "owner@example.org:secret"

    private fun List<String>.served(vararg parts: String) =
        parts.forEach { p -> assertTrue("$p in $this", any { it.contains(p) && it.endsWith("200") }) }

    /** No browser of custom tabs is installed on the test device: binding to one fails, as it would there. */
    @Before
    fun noCustomTabsService() = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService")

    private fun AppDriver.dialogViews() = views(org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView)

    @Test
    fun anUncaughtErrorIsKeptAsACrashReportAndTheCrashListOpens() {
        // a permission of the manifest that the system grants at install
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        val d = AppDriver().start(login = owner)
        val m = Backend.mark()
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom crash"))
        // parse's queue of commands keeps it on disk until it has sent it to the parse server
        fun kept() = java.net.URL(Backend.url + "/parse/classes/ErrorHistory").readText() +
            // (in the data folder of the context that parse was first started with)
            com.parse.Parse.getParseCacheDir("tS").parentFile!!.parentFile!!.parentFile!!.walk()
                .filter { it.isFile && it.length() < 1000000 }.joinToString { it.readText(Charsets.ISO_8859_1) }
        repeat(50) { if (!kept().contains("boom crash")) d.settle(200) }
        println("crash reports " + Backend.served(m))
        assertTrue(kept().contains("IllegalStateException: boom crash") && kept().contains("PlatformJobsTest"))
        d.open("/admin/crashes")
        println("crash reports " + Backend.served(m) + " " + d.texts())
        assertEquals("UIScreenParseErrorHistory", d.screen?.javaClass?.simpleName)
    }

    @Test
    fun theMapMarksTheStoresInItsRegionAndATapOnOneShowsTheStore() {
        // the user lets the app locate the device; Play services can't here, so the map starts at its own default point, in Moscow
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val store = JSONArray(Backend.ok(owner, "GET", "marketplace")).let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
            .single { it.getString("name") == "Corner Bakery" }
        val d = AppDriver().start(login = owner)
        val m = Backend.mark()
        d.open("/maps/markets/near")
        println("map " + d.screen + " " + Backend.served(m))
        assertEquals("UIScreenMapsMarketsNear", d.screen?.javaClass?.simpleName)
        Backend.served(m).served("GET /marketplace/map?version=v2&lower_left_lat=55.")
        // the user moves the map onto the store (a few hundred metres east of that point)
        val mapView = d.views().filterIsInstance<MapView>().single { it.isShown }
        val place = LatLng(store.getDouble("lat"), store.getDouble("lng"))
        var at: Point? = null
        mapView.getMapAsync { map ->
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(place, map.cameraPosition.zoom))
            at = map.projection.toScreenLocation(place)
        }
        d.settle(1000)
        // and taps its marker, which stands on the store's point
        val window = IntArray(2).also { mapView.getLocationInWindow(it) }
        val x = window[0] + at!!.x.toFloat()
        val y = window[1] + at!!.y - 5f
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            d.activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        d.settle()
        val panel = d.views().filterIsInstance<UIPanelMapDefaultInfo>().single()
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals(store.getInt("id"), panel.storeData.int_("id"))
    }

    @Test
    fun mediaScreensStartFromTheirHelpers() {
        val d = AppDriver().start(login = owner)
        val main = d.activity
        shadowOf(d.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        d.screen!!.createPickFileSelectorData(PickFileParamsBuilder.photo().resultFile { }).pickFromGallery()
        d.settle()
        assertTrue(d.activity.javaClass.name, d.activity is ActivityPickImage)
        val page = Backend.url + "/api/_dev/outbox?to=1"
        CoreStarter.WebView(main, page)
        d.settle()
        assertTrue(d.activity.javaClass.name, d.activity is ActivityWeb)
        val web = d.views().filterIsInstance<WebView>().single()
        assertEquals(page, shadowOf(web).lastLoadedUrl)
        CoreStarter.Gallery(main, DataGallery("$page&img=1"))
        d.settle()
        assertTrue(d.activity.javaClass.name, d.activity is ActivityPhotoViewer)
        // the gallery taken out of its window and put back still shows its photo
        val gallery = d.views().filterIsInstance<ru.braravik.SnapGalleryView>().single()
        val parent = gallery.parent as android.view.ViewGroup
        val at = parent.indexOfChild(gallery)
        parent.removeView(gallery)
        parent.addView(gallery, at)
        assertEquals(1, gallery.childCount)
    }

    @Test
    fun aPushMessageIsShownAsANotificationThatOpensItsLink() {
        val d = AppDriver().start(login = owner)
        val push = Robolectric.buildService(PushNotificationService::class.java).create().get()
        push.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("url", "/search"); putString("title", "push title"); putString("message", "push body")
        }))
        d.settle()
        val manager = shadowOf(d.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val n = manager.allNotifications.single { it.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() == "push body" }
        assertEquals("push title", n.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString())
        val tap = shadowOf(n.contentIntent).savedIntent
        assertEquals(ReceiverInAppUrl::class.java.name, tap.component?.className)
        ReceiverInAppUrl().onReceive(d.app, tap)
        d.settle()
        assertEquals("UIScreenSearch", d.screen?.javaClass?.simpleName)
        // a private message (type 15) is shown in the app, not as a notification
        val before = manager.allNotifications.size
        push.onMessageReceived(RemoteMessage(Bundle().apply { putString("type", "15"); putString("message", "push private") }))
        d.settle(1000)
        assertTrue(d.dialogViews().any { (it as? android.widget.TextView)?.text?.toString() == "push private" })
        assertEquals(before, manager.allNotifications.size)
    }

    @Test
    fun googleAuthRateUsMetricsAndUserActivityReachTheBackend() {
        val d = AppDriver().start(login = owner)
        d.open("/google/auth")
        assertEquals("UIScreenGoogleAuthTest", d.screen?.javaClass?.simpleName)
        val m = Backend.mark()
        Tests.RateUsIsShow = true
        try {
            EventsUtils.Event(Events.eventShowRateUsDialog)
            d.settle()
        } finally {
            Tests.RateUsIsShow = false
        }
        assertTrue(d.dialogViews().any { it.javaClass.simpleName == "DialogRateUs" })
        val metrics = Helpers.get(IMetricsHelper::class.java)!!
        repeat(30) { metrics.logAction("metrics", "tap", "n$it", null) }
        // ten minutes of use (less one step) are counted already: the next step sends them
        UserActivityHelper.Milliseconds.save(10 * 60 * 1000 - 1000)
        d.settle(6000)
        println("metrics " + Backend.served(m))
        Backend.served(m).served("feedback/rate-us?rate=0", "POST /action ", "POST /stat/activity ")
    }

    @Test
    fun aVideoWhoseFallbackDownloadFailsClosesItsScreen() {
        val d = AppDriver().start(login = owner)
        val intent = android.content.Intent(d.app, com.session.core.activity.ActivityVideoView::class.java)
            .setData(android.net.Uri.parse(Backend.url + "/media/missing-video.mp4"))
        val video = Robolectric.buildActivity(com.session.core.activity.ActivityVideoView::class.java, intent).setup().get()
        d.settle(500)
        // the player reports that it cannot stream the link, as the platform's player does: the screen falls back to a download
        val view = d.views(video.window.decorView).filterIsInstance<android.widget.VideoView>().single()
        shadowOf(view).onErrorListener.onError(null, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        d.settle(3000)
        // the stand-in has no such file (404): nothing is played and the screen closes
        assertTrue("played " + shadowOf(view).videoPath, video.isFinishing)
    }
}
