package com.session.app

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.session.core.Urls
import com.session.core.data.DataResultProfile
import com.session.core.interfaces.IAccountHelper
import com.session.core.receiver.ReceiverInAppUrl
import com.session.core.ui.UIPatterEditor
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.core.utils.PhoneUtils
import com.session.core.utils.ViewHelper
import com.session.registration.activity.ActivityRegProfile
import com.session.registration.activity.tunnels.ProfileTunnel
import com.garraria.modules.Helpers
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Sign-up and company, profiles, contacts, own settings, QR, search, links. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /**
     * Given as "email:password"; AppDriver.start splits it at the first colon and signs in with a
     * token asked for that user.
     */
    private val owner = "owner@example.org:secret"

    /** Opens [url]; the screen on top must be [screen]; answers the requests served meanwhile. */
    private fun AppDriver.opens(url: String, screen: String, millis: Long = 3000): List<String> {
        // The mark is taken before opening, so only the requests served while this URL loads come
        // back, along with anything else running meanwhile.
        val m = Backend.mark()
        open(url, millis)
        val served = Backend.served(m)
        println("$url -> ${this.screen?.javaClass?.name} $served")
        assertEquals(url, screen, this.screen?.javaClass?.simpleName)
        return served
    }

    /**
     * Each fragment must be in some served line that ends with 200. For example, "GET /company "
     * with its trailing space matches "GET /company -> 200" but not a request to /company/create.
     */
    private fun List<String>.served(vararg parts: String) =
        parts.forEach { p -> assertTrue("$p in $this", any { it.contains(p) && it.endsWith("200") }) }

    /** The screen on top of the activity's shell (also outside the main shell). */
    private val AppDriver.top: View? get() = ViewHelper.SearchChild(UIBaseNavShell::class.java, activity.window.decorView)?.currentView

    /** Clicks the last shown view of class [cls] (or the view inside it that takes its clicks). */
    private fun AppDriver.click(cls: String) = apply {
        // The last match in tree order is taken. views(v) lists v itself first, so v is clicked if
        // it has a listener of its own; otherwise its first descendant with one is clicked, and if
        // there is none, v anyway.
        val v = views().last { it.javaClass.simpleName == cls && it.isShown }
        (views(v).firstOrNull { it.hasOnClickListeners() } ?: v).performClick(); settle()
    }

    /** No browser of custom tabs is installed on the test device: binding to one fails, as it would there. */
    @Before
    fun noCustomTabsService() = shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService")

    @Test
    fun companyScreensLoadTheCompanyAndTheLoyaltySettings() {
        val d = AppDriver().start(login = owner)
        d.opens("/company", "UIScreenCreateCompany").served("GET /company ")
        d.opens("/company/create", "UIScreenCreateNewCompany")
        d.opens("/kicks/settings/2", "UIScreenLoyaltySettings").served("loyaltySettings")
    }

    @Test
    fun anAccountsProfileShowsItsBornDate() {
        // the seed gives Anna Owner (account 1) the born date 1990-05-01
        val d = AppDriver().start(login = "buyer@example.org:secret")
        d.opens("/profile/account/1", "UIScreenContactProfile").served("GET /profile/0/1")
        d.settle(500)
        // Label and date are one view's text, separated by a newline.
        assertTrue(d.texts().toString(), d.texts().contains("borndate\n01 May 1990"))
        // Nothing may be logged under the tag ErrorDate while the date is read and shown.
        assertEquals(listOf<Any>(), org.robolectric.shadows.ShadowLog.getLogsForTag("ErrorDate").map { it.msg })
    }

    @Test
    fun profilesOpenByTheirLinksAndOwnIdLeadsToOwnProfile() {
        val d = AppDriver().start(login = owner)
        d.opens("/profile/my", "UIScreenProfileMy")
        d.opens("/user/2", "UIScreenProfileByUser").served("profile")
        // User 1 is the signed-in owner, so this link opens the own profile rather than
        // UIScreenProfileByUser.
        d.opens("/user/1", "UIScreenProfileMy")
        d.opens("/account/M100002", "UIScreenProfileByAccount")
        d.opens("/user/info", "UIScreenUserProfileInfo")
        d.opens("/user/2/info", "UIScreenUserProfileInfo")
        d.opens("/user/qr", "UIScreenUserProfileQR")
        d.opens("/user/company", "UIScreenUserProfileCompany")
        d.opens("/language/select", "UIScreenLanguageSelector")
    }

    @Test
    fun contactAndAccountOpenByIdAndAnEditedContactIsSaved() {
        val d = AppDriver().start(login = owner)
        // the seed contact 1 is Boris: his profile's reports are asked for his account (2), not the contact's id
        d.opens("/profile/contact/1", "UIScreenContactProfile").served("profile", "section_0_2?accountId=2")
        d.opens("/profile/account/2", "UIScreenContactProfile").served("profile")
        // Opened through the helper registered for IAccountHelper rather than by a URL.
        Helpers.get(IAccountHelper::class.java)!!.openEditContact(d.activity, 1, null)
        d.settle()
        assertEquals("UIScreenContactProfileEdit", d.screen?.javaClass?.simpleName)
        // the save button ends the list of fields
        d.views().filterIsInstance<androidx.recyclerview.widget.RecyclerView>().last { it.isShown }.let { it.scrollToPosition(it.adapter!!.itemCount - 1) }
        d.settle(500)
        val m = Backend.mark()
        d.click("UIItemButton")
        println("settings " + Backend.served(m))
        Backend.served(m).served("PUT /profile/1")
    }

    @Test
    fun ownSettingsScreensLoadTheirSettings() {
        val d = AppDriver().start(login = owner)
        d.opens("/profile/status", "UIScreenProfileStatusV2").served("profileStatusesList")
        d.opens("/privacy", "UIScreenPrivacySettings").served("privacy-settings")
        d.opens("/trust", "UIScreenTrustPartners").served("users/trust")
        d.opens("/unsubscribes", "UIScreenUnsubscribes").served("GET /social/blocks")
        d.opens("/kyc", "UIScreenKYCVerification").served("users/photos")
    }

    @Test
    fun qrAndPartnerSignUpScreensOpen() {
        val d = AppDriver().start(login = owner)
        d.opens("/myqr", "UIScreenShowQRV2")
        d.opens("/qr/M100001", "UIScreenShowQRV2")
        d.opens("/qr/any/hello", "UIScreenShowAnyQR")
        d.opens("/registration", "UIScreenShowQRV2")
        d.opens("/invite/partner", "UIScreenRegisterOrInvitePartnerNew")
        d.opens("/registration/partner", "UIScreenRegisterOrInvitePartnerOld")
    }

    @Test
    fun searchFindsAPostByItsText() {
        val d = AppDriver().start(login = owner)
        d.opens("/search", "UIScreenSearch")
        val m = Backend.mark()
        // Adds up the adapter items of every shown RecyclerView, so results in any list count.
        fun found() = d.views().filterIsInstance<androidx.recyclerview.widget.RecyclerView>().filter { it.isShown }.sumOf { it.adapter?.itemCount ?: 0 }
        d.type("Welcome").settle()
        val welcome = found()
        // setText replaces the whole text, so the second query is "qqzzqq" alone and is not
        // appended to "Welcome".
        d.views().filterIsInstance<EditText>().first { it.hasFocus() }.setText("qqzzqq")
        d.settle()
        println("search " + Backend.served(m) + " " + welcome + " " + found())
        Backend.served(m).served("q=Welcome", "q=qqzzqq")
        // the post that has the text is listed; none for a text that no post has
        assertTrue(welcome > found())
    }

    @Test
    fun linksFromAnIntentAndBackAndPrivateCommandsRunInTheMainShell() {
        // The URL goes in as the splash's "url" extra, the way a link from outside brings it.
        val d = AppDriver().start("/user/info", owner)
        assertTrue(d.activity is ActivityMain)
        // Waits up to 50 rounds of 100 ms, and stops settling once the linked screen is on top.
        repeat(50) { if (d.screen?.javaClass?.simpleName != "UIScreenUserProfileInfo") d.settle(100) }
        println("links " + d.screen + " " + Backend.served().takeLast(15))
        assertEquals("UIScreenUserProfileInfo", d.screen?.javaClass?.simpleName)
        // "/" goes back to the root of the main shell (its map tab)
        d.open("/search")
        d.open("/")
        assertEquals("UIScreenMapsMarketsNear", d.screen?.javaClass?.simpleName)
        // Opening this command must show a dialog that holds its last argument.
        d.open("/private|Note|Hello there")
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(d.views(dialog).any { (it as? android.widget.TextView)?.text?.toString() == "Hello there" })
    }

    // ---- rules

    @Test
    fun phoneMaskFillsPlaceholdersAndReportsCompleteness() {
        val app = RuntimeEnvironment.getApplication()
        var complete: Boolean? = null
        val editor = UIPatterEditor(app, "(___) ___-__-__") { complete = it }
        editor.minSymbols = -1
        // Digits fill the underscores in order and the input's hyphen takes no place, so 91234
        // fills five of the ten placeholders and the mask is not complete.
        editor.setPatternText("912-34")
        assertEquals("(912) 34_-__-__", editor.text.toString())
        // Gives the mask text only up to the last filled digit.
        assertEquals("(912) 34", editor.getPatternText())
        assertEquals(false, complete)
        // Thirteen digits for ten placeholders: the extra three are dropped and the listener
        // reports the mask complete.
        editor.setPatternText("9123456789123")
        assertEquals("(912) 345-67-89", editor.text.toString())
        assertEquals(true, complete)
        // The new pattern takes the same ten digits into its own placeholders.
        editor.setPattern("+1 ___ ___ ____")
        assertEquals("+1 912 345 6789", editor.text.toString())
        // Only the plus sign and the digits are kept; in the next case the unfilled underscores go
        // too.
        assertEquals("+79123456789", PhoneUtils.getClearPhone(" +7 (912) 345-67-89"))
        assertEquals("9123", PhoneUtils.getClearPhone("(912) 3__-__-__"))
    }

    @Test
    fun urlPatternsTakeTheirArguments() {
        // Arguments are split at "|", so the second keeps its slash and spaces.
        assertArrayEquals(arrayOf<Any?>("Note", "Hello / there"), Urls.getArgsByUrlAndPattern("/private|Note|Hello / there", "/private|%s|%s"))
        // %d gives an Int, and the query after "?" does not stop the match.
        assertArrayEquals(arrayOf<Any?>(12), Urls.getArgsByUrlAndPattern("/user/12?tab=1", "/user/%d"))
        assertNull(Urls.getArgsByUrlAndPattern("/user/ab", "/user/%d"))
        // Here the %s does not take "a/b", so the URL does not match.
        assertNull(Urls.getArgsByUrlAndPattern("/qr/any/a/b", "/qr/any/%s"))
        assertTrue(Urls.isUrlByPattern("/profile/contact/7", "/profile/contact/%d"))
    }

    @Test
    fun profileIsCompleteOnlyWithNameSurnameAndGuarantor() {
        // Name, surname and a guarantor code make validateData pass; the next two cases take one
        // or more of them away.
        val p = DataResultProfile().apply { name = "Vera"; surname = "Newman"; guarantor_code = "M100001" }
        assertTrue(ProfileTunnel().validateData(p))
        assertFalse(ProfileTunnel().validateData(p.apply { guarantor_code = null }))
        assertFalse(ProfileTunnel().validateData(DataResultProfile().apply { name = "Vera"; guarantor_code = "M1" }))
    }

    @Test
    fun aLinkWithoutARunningShellStartsTheSplashWithIt() {
        val app = RuntimeEnvironment.getApplication()
        // In this fresh test no main shell runs, so the receiver starts the splash with the URL
        // rather than opening it.
        ReceiverInAppUrl().onReceive(app, Intent().putExtra("url", "/search"))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ActivitySplash::class.java.name, started.component?.className)
        assertEquals("/search", started.getStringExtra("url"))
        // Starting an activity from the receiver's non-activity context needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
