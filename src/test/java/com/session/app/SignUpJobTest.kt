package com.session.app

import android.widget.EditText
import android.widget.TextView
import com.session.core.Core
import com.session.core.ui.UIPatterEditor
import com.session.core.ui.UISpinner
import com.session.picker.DatePickerView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat

/** A phone no one has signs up and lands on the main shell; own profile edit. */
@RunWith(RobolectricTestRunner::class)
class SignUpJobTest {
    /** Taps OK in the dialog on top. */
    private fun AppDriver.okInDialog() = apply {
        views(ShadowDialog.getLatestDialog().window!!.decorView).last { (it as? TextView)?.text?.toString() == "OK" }.performClick(); settle(1000)
    }

    /** Types [text] into the [index]-th shown editor. */
    private fun AppDriver.fill(index: Int, text: String) = apply {
        views().filterIsInstance<EditText>().filter { it.isShown }[index].requestFocus(); type(text)
    }

    /** The own profile as the stand-in holds it. */
    private fun me(): JSONObject = (URL(Backend.url + "/api/users").openConnection() as HttpURLConnection).run {
        setRequestProperty("Authorization", "Bearer " + Core.Token.get()); JSONObject(inputStream.bufferedReader().readText())
    }

    @Test
    fun aNewPhoneSignsUpAndLandsOnTheMainShell() {
        val mark = Backend.mark()
        val d = AppDriver().start("/login/phone")
        // the last phone typed on this device (by an earlier test) is put back: cleared by backspaces, as a user would
        d.views().filterIsInstance<UIPatterEditor>().first { it.isShown }.let { e -> repeat(10) { e.text.delete(e.text.length - 1, e.text.length) } }
        d.type("2025550177").tap("CONTINUE_").type("1234").settle()
        d.fill(0, "vera").fill(1, "newman")
        d.views().filterIsInstance<UISpinner>().first { it.isShown }.performClick(); d.settle(1000).okInDialog()
        d.tap("male").tap("SAVE").tap("agreement_checkbox_text").tap("OK")
        println("sign-up " + d.activity.javaClass.simpleName + " " + Backend.served(mark))
        assertTrue(d.activity is ActivityMain)
        Backend.served(mark).let { s -> listOf("validation_code=1234", "PUT /users", "/sign").forEach { p -> assertTrue(p, s.any { it.contains(p) && it.endsWith("200") }) } }
        val me = me()
        assertEquals("Vera Newman +12025550177", me.getString("name") + " " + me.getString("surname") + " " + me.getJSONArray("user_phones").getJSONObject(0).getString("phone_number"))
    }

    @Test
    fun ownProfileEditSendsTheChangedBornDateAndShowsIt() {
        val d = AppDriver().start(login = "owner@example.org:secret").open("/profile")
        assertEquals("UIScreenProfile", d.screen?.javaClass?.simpleName)
        d.views().filterIsInstance<UISpinner>().first { it.isShown }.performClick(); d.settle(1000)
        // the wheels of the date dialog turned to 15 July 1991
        d.views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<DatePickerView>().single().setDate(SimpleDateFormat("yyyy-MM-dd").parse("1991-07-15"))
        val mark = Backend.mark()
        d.okInDialog().tap("SAVE")
        println("profile edit " + Backend.served(mark) + " " + d.screen)
        assertTrue(Backend.served(mark).any { it.startsWith("PUT /users") && it.endsWith("200") })
        assertEquals("1991-07-15", me().getString("birth_date"))
        d.open("/profile")
        assertTrue(d.texts().toString(), d.texts().contains("15 July 1991"))
    }
}
