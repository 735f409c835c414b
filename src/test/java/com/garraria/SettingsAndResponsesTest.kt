/*
 * Robolectric tests of two things. First, a value saved through SettingHelper.Storage must still
 * be read by a new Storage of the same name after the memory cache is cleared, and clear must
 * bring back the default. Second, DataResultDynamic must read JSON values by paths of keys.
 */
package com.garraria

import android.os.Looper
import com.garraria.setting.SettingHelper.CacheType
import com.garraria.setting.SettingHelper.Storage
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.bool
import com.garraria.updater.int
import com.garraria.updater.list
import com.garraria.updater.string
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Stored settings and the reading of responses, which every request of the app rests on. */
@RunWith(RobolectricTestRunner::class)
class SettingsAndResponsesTest {

    @Test
    fun storedSettingsOutliveTheirMemoryCache() {
        // Runs once with the Internal cache type and once with the type Storage starts with; the
        // type is part of the name, so each pass has its own storage.
        for (type in listOf(CacheType.Internal, null)) {
            val name = "settings.test.$type"
            val storage = Storage<String>(name, "none").also { if (type != null) it.cacheType = type }
            assertEquals("none", storage.get())
            storage.save("kept")
            // a file storage is written by a task that the app's main looper hands to a background thread
            val end = System.currentTimeMillis() + 3000
            var read: String?
            do {
                // Each round runs the main looper's tasks, drops the memory cache and reads
                // through a new Storage, so "kept" can only come from what was stored; the rounds
                // go on for up to 3 seconds.
                shadowOf(Looper.getMainLooper()).idle()
                storage.clearMemoryCache()
                read = Storage<String>(name, "none").also { if (type != null) it.cacheType = type }.get()
            } while (read != "kept" && System.currentTimeMillis() < end)
            assertEquals("kept", read)
            storage.clear()
            assertEquals("none", storage.get())
        }
    }

    @Test
    fun responsesAreReadByPath() {
        val data = DataResultDynamic("""{"user":{"id":7,"name":"Ann","active":true},"items":[{"id":1},{"id":2}]}""")
        assertEquals(7, data.int("user", "id"))
        assertEquals("Ann", data.string("user", "name"))
        assertEquals(true, data.bool("user", "active"))
        assertEquals(listOf(1, 2), data.list("items")!!.map { it.getInteger(null, "id") })
        // A missing key gives null, and getString returns its first argument when the path leads
        // nowhere.
        assertNull(data.string("user", "missing"))
        assertEquals("x", data.getString("x", "nothing", "here"))
    }
}
