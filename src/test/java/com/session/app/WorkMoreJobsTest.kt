/*
 * Continues the end-to-end work tests for screens reached from the task list, dialogs and charts.
 * It uses the same Backend mark, served and api pattern to check requests and stored results.
 * Tasks open by scrolling the lists to the event's row and clicking the UIItemEvent that holds it.
 * The recorder test records a file and fills the upload dialog in its own window. The chart test
 * compares the drawn points with the report Backend returns, then checks the owner's filter and
 * partner search. ShadowVisualizerWithRange is installed for every test in the class.
 */
package com.session.app

import android.Manifest
import android.media.audiofx.Visualizer
import com.garraria.recycle.UIArrayRecycle
import com.garraria.updater.DataResultDynamic
import com.github.mikephil.charting.charts.Chart
import androidx.recyclerview.widget.RecyclerView
import com.session.core.data.DataResultFilterAccounts
import com.session.tasks.data.DataResultEvents
import com.session.tasks.ui.UIItemEvent
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowVisualizer
import org.robolectric.shadows.util.DataSource

/** The host's audio effect gives no capture sizes (a native call): this shadow gives a device's range. */
@Implements(Visualizer::class)
class ShadowVisualizerWithRange : ShadowVisualizer() {
    companion object {
        /**
         * As a static implementation it replaces Visualizer's static getCaptureSizeRange. It
         * returns a minimum of 128 and a maximum of 1024.
         */
        @JvmStatic @Implementation
        fun getCaptureSizeRange(): IntArray = intArrayOf(128, 1024)
    }
}

/** Upload-photo and salary-range closes, the tasks history, the record screen, charts, the filter and partner search. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVisualizerWithRange::class])
class WorkMoreJobsTest {
    private val owner = "owner@example.org:secret"

    private fun api(method: String, path: String, body: Any? = null, login: String = owner): Any =
        Backend.ok(login, method, path, body?.toString()).let { if (it.trim().startsWith("[")) JSONArray(it) else JSONObject(it) }

    private fun newEvent(type: Int, contact: Int? = null): Int =
        (api("POST", "events", JSONObject().put("event", JSONObject().put("event_type", type)
            .put("person_b", contact?.let { JSONObject().put("contact", it) } ?: JSONObject.NULL))) as JSONObject).getInt("id")

    /**
     * Follows closing_event.event_type.id of the stored event. getJSONObject throws if the event
     * has no closing_event yet.
     */
    private fun closingType(id: Int) = (api("GET", "events/$id") as JSONObject).getJSONObject("closing_event").getJSONObject("event_type").getInt("id")

    private fun AppDriver.tapKey(key: String): AppDriver = tap(texts().first { it.equals(key, ignoreCase = true) })

    /**
     * This is the data behind every UIArrayRecycle on screen, flattened into one list.
     */
    private fun AppDriver.rows() = views().filterIsInstance<UIArrayRecycle>().flatMap { it.adapter }

    /** Scrolls the lists to the row whose data matches, as a finger would. */
    private fun AppDriver.scrollTo(match: (Any?) -> Boolean): AppDriver {
        // For each list whose data has a match, scrolls that list's first RecyclerView to the
        // first matching index. Lists without a match stay where they are.
        for (r in views().filterIsInstance<UIArrayRecycle>()) r.adapter.indexOfFirst(match).takeIf { it >= 0 }?.let { i ->
            views(r).filterIsInstance<RecyclerView>().first().scrollToPosition(i)
        }
        return settle(500)
    }

    /** Taps the task list's row of an event. */
    private fun AppDriver.tapEvent(id: Int): AppDriver {
        scrollTo { (it as? DataResultEvents.DataEvent)?.id == id }
        // UIItemEvent keeps its event in a private field, which is read by reflection. first()
        // throws if the row is not on screen, so the scroll above must bring it into view.
        views().filterIsInstance<UIItemEvent>().first { v -> UIItemEvent::class.java.getDeclaredField("event").also { it.isAccessible = true }.let { (it.get(v) as DataResultEvents.DataEvent).id == id } }.performClick()
        return settle(2000)
    }

    /**
     * Asserts that some request served since mark m starts with r and ended with 200. The failure
     * message lists all requests served.
     */
    private fun served(m: Int, r: String) = assertTrue("$r in ${Backend.served(m)}", Backend.served(m).any { it.startsWith(r) && it.endsWith("200") })

    @Test
    fun uploadPhotoAndSalaryRangeTasksOpenFromTheListAndClose() {
        // Stores a photo URL under Backend's download path on the owner before the upload-photo
        // task is opened.
        api("PUT", "users", JSONObject().put("user", JSONObject().put("photo", Backend.url + "/files/download/face.jpg")))
        val photo = newEvent(334)
        val salary = newEvent(347)
        val d = AppDriver().start(login = owner)
        d.open("/task", 4000).tapEvent(photo)
        assertEquals("UIScreenEventUploadPhoto", d.screen?.javaClass?.simpleName)
        var m = Backend.mark()
        d.tapKey("save").settle(2000)
        served(m, "PUT /events/$photo")
        // Saving closes the photo task with closing type 350.
        assertEquals(350, closingType(photo))
        // the salary range: the target read, the slider's level and money stored, the task closed
        d.open("/task", 4000)
        m = Backend.mark()
        d.tapEvent(salary)
        // The slider's progress is set in code rather than dragged. At 60, saving must store 5000
        // in counter 13 and 3 in counter 26.
        d.views().filterIsInstance<android.widget.SeekBar>().first().progress = 60
        assertEquals("UIScreenSalaryRange", d.screen?.javaClass?.simpleName)
        served(m, "GET /users/counter/13")
        d.tapKey("save").settle(2000)
        served(m, "PUT /users/counter/13/5000")
        served(m, "PUT /users/counter/26/3")
        assertEquals(5000, (api("GET", "users/counter/13") as JSONObject).getInt("value"))
        assertEquals(348, closingType(salary))
    }

    @Test
    fun aContactsProfileListsItsTasksAndTheHistoryListsThemAll() {
        api("POST", "contacts", JSONArray().put(JSONObject().put("name", "Vera").put("surname", "Test").put("phone", "+79990001101")))
        val contact = (api("GET", "contacts?q=Vera") as JSONArray).getJSONObject(0).getInt("id")
        // Six tasks is one more than the profile's first page asks for (event[limit]=5), so the
        // profile cannot show them all at once.
        val ids = (1..6).map { newEvent(20, contact) }
        val d = AppDriver().start(login = owner)
        val m = Backend.mark()
        d.open("/profile/contact/$contact", 5000)
        served(m, "GET /events?event[person_bc][contact]=$contact&event[limit]=5&event[offset]=0")
        d.scrollTo { (it as? DataResultDynamic.DataItemDynamic)?.subtype == "RequestEventsByContactSubtypeMore" }
        d.tapKey("more").settle(3000)
        assertEquals("UIScreenProfileTasksHistory", d.screen?.javaClass?.simpleName)
        val shown = d.rows().filterIsInstance<DataResultDynamic.DataItemDynamic>().mapNotNull { it.getInteger(null, "id") }
        // The history's first five ids must be the first five tasks created, in the order they
        // were created.
        assertEquals(ids.take(5), shown.take(5))
    }

    @Test
    fun aScriptIsRecordedUploadedAndListed() {
        val d = AppDriver().start(login = owner)
        // The record permission is granted on the app itself, before the recorder screen is
        // opened.
        shadowOf(d.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        d.open("/recorder/list", 4000).tapKey("recordaudio_list_add_script")
        assertEquals("UIScreenRecordAudio", d.screen?.javaClass?.simpleName)
        // The 2500 ms settle is the time the recording runs before the next step.
        d.tapKey("recordaudio_button").settle(2500)
        val file = com.garraria.io.IO.FileFromStoreAndName("record", "record.wav")
        // Registers the recorded file's path with ShadowMediaPlayer as 3000 ms long with no
        // preparation delay. The 3-second duration checked at the end comes from this.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(3000, 0))
        d.tap("00:0").settle(1000)
        assertTrue(file.exists())
        // the upload dialog (its own window): the script's name, then save
        val dialog = d.views(ShadowDialog.getLatestDialog().window!!.decorView)
        dialog.filterIsInstance<android.widget.EditText>().first().setText("Autumn offer")
        val m = Backend.mark()
        // Takes the last TextView reading "save" in any case and walks up its parents to the first
        // clickable view. That view, possibly the text itself, is the one clicked.
        dialog.filterIsInstance<android.widget.TextView>().last { it.text.toString().equals("save", true) }.let { t -> generateSequence(t as android.view.View) { it.parent as? android.view.View }.first { it.isClickable }.performClick() }
        d.settle(3000)
        served(m, "POST /userAudio")
        val stored = (api("GET", "userAudioList") as JSONArray).let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
        // The 3000 ms duration is stored as 3.
        assertEquals(3, stored.first { it.getString("name") == "Autumn offer" }.getInt("duration"))
    }

    @Test
    fun aChartDrawsTheReportsPointsTheFilterAndPartnerSearchListTheTeam() {
        val buyer = "buyer@example.org:secret"
        api("POST", "market/2/orders", JSONObject().put("products", JSONArray().put(JSONObject().put("goods", 1).put("quantity", 2))), buyer)
        val d = AppDriver().start(login = buyer)
        var m = Backend.mark()
        d.open("/report/charts", 5000)
        served(m, "GET /users/counterHistory/v2?period=")
        val chart = d.views().filterIsInstance<Chart<*>>().first()
        // Collects every y value of every data set, in data set then entry order.
        val drawn = chart.data!!.dataSets.flatMap { s -> s.entries.map { it.y.toDouble() } }
        val points = (api("GET", "users/counterHistory/v2?period=all&delta=true&report=orders_chart", login = buyer) as JSONObject).getJSONArray("points")
        // The drawn values must equal Backend's points for the orders_chart report with delta and
        // the whole period, in the same order.
        assertEquals((0 until points.length()).map { points.getJSONObject(it).getDouble("value") }, drawn)
        // The last point must include at least the 2 × 90 order placed above.
        assertTrue(drawn.toString(), drawn.last() >= 180.0)
        // the team filter and the partner search of the owner list the buyer, who joined with the owner's code
        val o = AppDriver().start(login = owner)
        m = Backend.mark()
        o.open("/filter/1", 4000)
        served(m, "GET /filters/accounts/1/0")
        // The buyer's row is found by the fio field the filter rows carry.
        assertTrue(o.rows().filterIsInstance<DataResultFilterAccounts.DataResultFilterAccount>().any { it.fio == "Boris Buyer" })
        m = Backend.mark()
        // The request must carry the typed "Bor" as q, with start 0 and 20 results.
        o.open("/partner/search", 2000).type("Bor").settle(2000)
        served(m, "GET /filters/accounts-by-name?start=0&results=20&q=Bor")
        assertEquals(listOf("Boris Buyer"), o.rows().filterIsInstance<DataResultDynamic.DataItemDynamic>().map { it.getString("", "fio") })
    }
}
