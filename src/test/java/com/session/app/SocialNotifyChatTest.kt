/*
 * Opens screens as the owner and checks both what the Backend stored and what the app shows or
 * caches. The settings test compares each switch with the stored push settings, flips one, saves,
 * and reads the stored value back. The chat test needs a live socket: a message posted by another
 * user must make the open conversation fetch its history again.
 */
package com.session.app

import androidx.appcompat.widget.SwitchCompat
import com.session.chat.api.ChatApi
import com.session.core.utils.socket.SocketHelper
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID

/** Notification settings and chat messages through the socket. */
@RunWith(RobolectricTestRunner::class)
class SocialNotifyChatTest {
    private val owner = "owner@example.org:secret"

    /**
     * Reads the owner's stored push settings as a list of JSON objects.
     */
    private fun pushSettings(): List<JSONObject> =
        JSONArray(Backend.ok(owner, "GET", "notification-settings/push")).let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    @Test
    fun settingToggledOnTheSettingsScreenIsStored() {
        val d = AppDriver().start(login = owner)
        val mark = Backend.mark()
        d.open("/notifications/settings")
        assertEquals("UIScreenNotificationSettingsClient", d.screen?.javaClass?.simpleName)
        assertTrue(Backend.served(mark).contains("GET /notification-settings/push -> 200"))
        val before = pushSettings()
        // Switches are keyed by their visible text, which must equal each setting's name; getValue
        // throws for a setting with no switch.
        val switches = d.views().filterIsInstance<SwitchCompat>().associateBy { it.text.toString() }
        // A switch is checked exactly when its setting is not disabled.
        for (s in before) assertEquals(s.getString("name"), !s.getBoolean("disabled"), switches.getValue(s.getString("name")).isChecked)
        val gift = before.first { it.getString("name") == "gift" }
        switches.getValue("gift").performClick()
        d.tap("SAVE")
        assertTrue(Backend.served(mark).contains("POST /notification-settings/push -> 200"))
        // After the save, the stored disabled flag of "gift" is the opposite of its value before
        // the tap.
        assertEquals(!gift.getBoolean("disabled"), pushSettings().first { it.getInt("id") == gift.getInt("id") }.getBoolean("disabled"))
    }

    @Test
    fun messageOfAnotherUserComesIntoTheOpenConversationThroughTheSocket() {
        val d = AppDriver().start(login = owner)
        d.open("/sim/user/2")
        assertEquals("UIScreenUserMessenger", d.screen?.javaClass?.simpleName)
        assertTrue(SocketHelper.isConnected)
        val text = "tC socket " + UUID.randomUUID().toString().take(8)
        val mark = Backend.mark()
        // The buyer writes to user 1, the owner, while the owner's conversation with user 2 is
        // open.
        Backend.ok("buyer@example.org:secret", "POST", "sim/message/user", JSONObject().put("to_user_id", 1).put("text", text).toString())
        d.settle()
        // the socket's URL made the open conversation ask for its history again; the messages are drawn on canvas
        assertTrue(Backend.served(mark).contains("GET /sim/message/user/2/history?version=v2 -> 200"))
        assertTrue(ChatApi.userMessageHistory.getCacheData(2)!!.bodyJson.toString().contains(text))
    }
}
