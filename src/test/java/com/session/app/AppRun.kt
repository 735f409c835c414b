package com.session.app

import com.session.core.dialog.AbstractDialogView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start command (README): starts the backend stand-in and the app from its launcher
 * activity, opens an optional in-app URL (-Dapp.url) and runs simple steps (-Dapp.steps, separated
 * by ';': "type:<text>", "tap:<text>", "back", "wait:<seconds>"); after each it prints the texts on
 * screen (the activity's, then each shown dialog's) and writes a PNG of it to target/screens. Left
 * out of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRun {
    @Test
    fun run() {
        if (System.getProperty("app.log") == "true") org.robolectric.shadows.ShadowLog.stream = System.out
        val out = File(System.getProperty("app.screens", "target/screens"))
        // as a user who allowed the location when the map asked (Robolectric answers no permission request)
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val driver = AppDriver().start(System.getProperty("app.url")?.takeIf { it.isNotBlank() })
        var n = 0
        fun show(step: String) {
            val png = driver.screenshot(File(out, "%02d.png".format(n++)))
            println("== $step -> ${driver.activity.javaClass.simpleName} ($png)")
            driver.texts().forEach { println("   $it") }
            for (d in driver.dialogs()) {
                val root = d.window!!.decorView
                println("   -- dialog " + (driver.views(root).firstOrNull { it is AbstractDialogView } ?: d).javaClass.simpleName)
                driver.texts(root).forEach { println("   $it") }
            }
        }
        show("start")
        for (step in System.getProperty("app.steps", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            val arg = step.substringAfter(':', "")
            when (step.substringBefore(':')) {
                "type" -> driver.type(arg)
                "tap" -> driver.tap(arg)
                "back" -> driver.back()
                "wait" -> driver.settle((arg.toDoubleOrNull() ?: 1.0).times(1000).toLong())
                else -> error("unknown step $step")
            }
            show(step)
        }
    }
}
