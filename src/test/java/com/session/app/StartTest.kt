package com.session.app

import com.session.registration.activity.ActivityRegToken
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun withoutTokenTheSplashLeadsToSignIn() {
        val driver = AppDriver().start()
        println("activity: " + driver.activity.javaClass.name + " texts: " + driver.texts())
        assertTrue(driver.activity is ActivityRegToken)
    }
}
