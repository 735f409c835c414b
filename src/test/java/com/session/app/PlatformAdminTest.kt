/*
 * Starts the app as the owner against Backend and checks the admin screens (crash list, files,
 * issues, speed stats), the custom-domain dialog and the prompt for a newer store version. Data is
 * seeded by posting JSON straight to Backend's parse class paths or dev endpoints; the screen is
 * then opened and waitForText waits for the seeded text. The version test restores the store
 * version in finally.
 */
package com.session.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/** Admin screens and app updates. */
@RunWith(RobolectricTestRunner::class)
class PlatformAdminTest {
    /**
     * Passed whole as the login, address and password joined by a colon.
     */
    private val owner = "owner@example.org:secret"

    /** Posts JSON to the stand-in, as parse-android saves an object or an outside party reports. */
    private fun post(path: String, json: String) = (URL(Backend.url + path).openConnection() as HttpURLConnection).run {
        // doOutput must be set before the body is written to the output stream.
        requestMethod = "POST"; doOutput = true
        setRequestProperty("Content-Type", "application/json")
        outputStream.use { it.write(json.toByteArray()) }
        // Only the status is checked, either 200 or 201; the body is not read.
        assertTrue(responseCode in 200..201)
    }

    @Test
    fun aStoredCrashReportIsListed() {
        post("/parse/classes/ErrorHistory", """{"stacktrace":"java.lang.IllegalStateException: stored crash","memberId":"m1","ua":"test ua"}""")
        val d = AppDriver().start(login = owner)
        val m = Backend.mark()
        d.open("/admin/crashes")
        // Printed for diagnosis; the assertion below decides the test.
        println("crash reports " + Backend.served(m) + " " + d.texts())
        assertTrue(d.waitForText("stored crash"))
    }

    @Test
    fun adminScreensListTheAppsFilesTodaysIssuesAndSpeedStats() {
        // The current time with its zone offset, so the seeded script error counts as today's.
        val time = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", java.util.Locale.ENGLISH).format(java.util.Date())
        post("/parse/classes/ErrorScripts", """{"time":"$time","text":"script error of today","segment":"s1"}""")
        val d = AppDriver().start(login = owner)
        d.open("/admin/files")
        // the app's data folder: its cache among the entries
        assertTrue(d.texts().toString(), d.waitForText("cache"))
        val m = Backend.mark()
        d.open("/admin/issues")
        assertTrue(d.texts().toString(), d.waitForText("script error of today"))
        // The issues screen must first load the parse schemas.
        assertTrue(Backend.served(m).any { it.startsWith("GET /parse/schemas -> 200") })
        d.open("/admin/speedstat")
        assertEquals("UIScreenSpeedStat", d.screen?.javaClass?.simpleName)
        // The mark from before the issues screen, so the speed-stat post is found among all
        // requests since then.
        assertTrue(Backend.served(m).toString(), Backend.served(m).any { it.startsWith("POST /parse/classes/SupportRequestStat -> 200") })
    }

    @Test
    fun theIssuesScreenSaysSoWhenItGetsNoTableList() {
        val d = AppDriver().start(login = owner)
        // the admin's test domain at a path the stand-in doesn't serve: the schema request fails
        com.session.core.Core.TestDomain.save(true)
        com.session.core.Core.CustomDomain.save(Backend.url + "/none")
        d.open("/admin/issues")
        assertTrue(d.texts().toString(), d.waitForText("Load tables error"))
    }

    /** Taps the view showing [text] in the dialog on top. */
    private fun AppDriver.tapInDialog(text: String): AppDriver {
        // The last TextView in the top dialog whose text matches exactly; last throws if none
        // does.
        var v: android.view.View? = views(ShadowDialog.getLatestDialog().window!!.decorView).last { (it as? android.widget.TextView)?.text?.toString() == text }
        // Walks up to the nearest clickable parent, since the label itself may not take clicks; if
        // none is found, the next line throws.
        while (v != null && !v.isClickable) v = v.parent as? android.view.View
        v!!.performClick()
        // Returns the settled driver so taps can be chained.
        return settle()
    }

    @Test
    fun theCustomDomainDialogOfTheAdminMenuPointsTheAppAtTheTestDomain() {
        val d = AppDriver().start(login = owner)
        // as a release start: the test domain off
        com.session.core.Core.TestDomain.save(false)
        com.garraria.modules.Helpers.get(com.session.core.interfaces.IParseHelper::class.java)!!.showAdminMenu(d.activity)
        // The wait lets the menu dialog show before its entry is tapped.
        d.settle(500).tapInDialog("На тестовую")
        val m = Backend.mark()
        // Kept to prove the activity is replaced after OK.
        val before = d.activity
        d.tapInDialog("OK")
        assertTrue(com.session.core.Core.TestDomain.get())
        assertEquals(Backend.url, com.session.core.Core.CustomDomain.get())
        // the app starts again from its splash to a new main shell, against the domain
        assertTrue(d.activity is ActivityMain && d.activity !== before && Backend.served(m).isNotEmpty())
    }

    /**
     * Only dialogs still showing count, so one closed by an earlier start is ignored.
     */
    private fun newVersionDialogs() = ShadowDialog.getShownDialogs().filter { it.isShowing }
        .flatMap { AppDriver().views(it.window!!.decorView) }.filter { it.javaClass.simpleName == "DialogNewVersion" }

    @Test
    fun aNewerVersionInTheStoreIsOfferedWhenAnActivityStarts() {
        val m = Backend.mark()
        AppDriver().start(login = owner)
        // the store has the installed version (1.0, the manifest's)
        assertTrue(Backend.served(m).toString(), Backend.served(m).any { it.startsWith("GET /store/apps/details?id=com.sessia -> 200") })
        assertEquals(0, newVersionDialogs().size)
        // The dev endpoint raises the store's version above the installed one.
        post("/api/_dev/store/version", """{"version":"1.2.0"}""")
        try {
            AppDriver().start(login = owner)
            // Exactly one new-version dialog must show after this start.
            assertEquals(1, newVersionDialogs().size)
        } finally {
            // Put back so later starts see the installed version again.
            post("/api/_dev/store/version", """{"version":"1.0.0"}""")
        }
    }
}
