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
        val mark = Backend.mark()
        val driver = AppDriver().start("/login/phone")
        driver.type("2025550101").tap("CONTINUE_").type("1234").settle()
        println("sign-in " + driver.activity.javaClass.simpleName + " " + driver.texts())
        println("S2b " + driver.activity.javaClass.simpleName + " " + driver.texts() + " " + driver.screen)
        assertTrue(Backend.served(mark).any { it.contains("validation_code=1234") && it.endsWith("200") })
        assertTrue(driver.activity is ActivityMain)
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
}
