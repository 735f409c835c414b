/*
 * Drives the app from launch under Robolectric through AppDriver and checks where it lands. With
 * no stored token the splash leads to ActivityRegToken. A phone-and-code sign-in stores a token
 * and opens ActivityMain, and a start with a login goes straight to ActivityMain. The last test
 * stacks three screens on the main shell. It checks that a back request aimed at an earlier screen
 * class is held while the top screen blocks back, and that a later plain back key moves one step
 * only.
 */
package com.session.app

import com.session.core.Core
import com.session.registration.activity.ActivityRegToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start, signing in, the main shell. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun withoutTokenTheSplashLeadsToSignIn() {
        val driver = AppDriver().start()
        assertTrue(driver.activity is ActivityRegToken)
    }

    @Test
    fun signingInByPhoneAndCodeStoresTheTokenAndOpensTheMainShell() {
        // The mark is taken before start, so Backend.served(mark) lists only the requests made
        // from here on, each as "METHOD /path -> status".
        val mark = Backend.mark()
        val driver = AppDriver().start("/login/phone")
        driver.type("2025550101").tap("CONTINUE_").type("1234").settle()
        println("sign-in " + driver.activity.javaClass.simpleName + " " + driver.texts())
        println("S2b " + driver.activity.javaClass.simpleName + " " + driver.texts() + " " + driver.screen)
        assertTrue(Backend.served(mark).any { it.contains("validation_code=1234") && it.endsWith("200") })
        assertTrue(driver.activity is ActivityMain)
        // The let maps a stored token to 1 and a missing one to null, so this only asserts that
        // some token was stored.
        assertEquals(1, Core.Token.get()?.let { 1 })
    }

    @Test
    fun withTokenTheSplashLeadsToTheMainShell() {
        val driver = AppDriver().start(login = "buyer@example.org:secret")
        println("main shell " + driver.activity.javaClass.simpleName + " " + driver.texts() + " " + driver.screen)
        driver.open("/profile/my")
        println("profile " + driver.activity.javaClass.simpleName + " " + driver.texts() + " " + driver.screen)
        assertTrue(driver.activity is ActivityMain)
    }

    @Test
    fun aBlockedBackToAScreenClassKeepsTheScreensBetweenForALaterBack() {
        class ScreenA(c: android.content.Context) : com.session.core.ui.shell.nav.BaseScreen(c)
        class ScreenB(c: android.content.Context) : com.session.core.ui.shell.nav.BaseScreen(c)
        class ScreenC(c: android.content.Context) : com.session.core.ui.shell.nav.BaseScreen(c), com.session.core.ui.shell.nav.IScreenOnKeyBack {
            /**
             * This is mutable so the same instance can first block back and then let it through.
             */
            var block = true
            override fun isBlockBack(): Boolean = block
        }
        val driver = AppDriver().start(login = "buyer@example.org:secret")
        val shell = com.session.core.Urls.shellMain()!!
        val b = ScreenB(driver.activity)
        val c = ScreenC(driver.activity)
        shell.addContent(ScreenA(driver.activity))
        shell.addContent(b)
        shell.addContent(c)
        // The settle lets the shell finish adding the three screens, so driver.screen reports c as
        // the top one.
        driver.settle(500)
        // back to A, asked while C blocks back (unsaved changes): nothing moves
        com.garraria.EventsUtils.Event(com.session.core.Events.requestBack, ScreenA::class.java)
        driver.settle(500)
        assertEquals(c, driver.screen)
        // then an ordinary back key, once C lets it through, goes one step: to B
        c.block = false
        driver.activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK))
        driver.settle(500)
        assertEquals(b, driver.screen)
    }
}
