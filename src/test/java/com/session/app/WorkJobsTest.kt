/*
 * Drives the work screens end to end. Each test seeds data through Backend as a given login,
 * starts the app with AppDriver, and opens an in-app URL or puts a built screen on the main shell.
 * It then checks the shown screen's class and the requests the app sent, and reads back what
 * Backend stored. Backend.mark and Backend.served bracket each step, so only requests served after
 * the mark count; each is a string like "GET /path -> 200". The rule_ tests check computed
 * outcomes: a failed lesson test below the pass percent, the order and viewer mark of a rating
 * top, and report sums over new orders.
 */
package com.session.app

import com.garraria.recycle.UIArrayRecycle
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod
import com.session.core.Urls
import com.session.core.api.RequestMultipart
import com.session.core.api.requestProfile
import com.session.core.data.DataResultContacts
import com.session.rating.api.RequestTop
import com.session.tasks.api.ApiUrls
import com.session.tasks.api.RequestEvent
import com.session.tasks.data.DataItemCountersNew
import com.session.tasks.data.DataResultEvents
import com.session.tasks.ui.call.UIScreenCalls
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Tasks, audio, lessons, calendar, reports, rating, privileges; and the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class WorkJobsTest {
    /**
     * This is the default login for api and for most AppDriver.start calls; some tests use the
     * buyer login instead.
     */
    private val owner = "owner@example.org:secret"

    /** A call of the stand-in's API as a seed user (for setting up and for checking what was stored). */
    private fun api(method: String, path: String, body: Any? = null, login: String = owner): Any =
        Backend.ok(login, method, path, body?.toString()).let { if (it.trim().startsWith("[")) JSONArray(it) else JSONObject(it) }

    /**
     * Posts a one-element contact array, then searches by name and returns the id of the first
     * contact the search lists.
     */
    private fun newContact(name: String, phone: String): Int {
        api("POST", "contacts", JSONArray().put(JSONObject().put("name", name).put("surname", "Test").put("phone", phone)))
        return (api("GET", "contacts?q=$name") as JSONArray).getJSONObject(0).getInt("id")
    }

    /**
     * Creates an event of the given type whose person_c is the list of contact ids. Its person_b
     * is a {contact: id} object, or JSON null when no contact is given. Returns the id from
     * Backend's response.
     */
    private fun newEvent(type: Int, contact: Int? = null, personC: List<Int> = emptyList()): Int =
        (api("POST", "events", JSONObject().put("event", JSONObject().put("event_type", type).put("person_c", JSONArray(personC))
            .put("person_b", contact?.let { JSONObject().put("contact", it) } ?: JSONObject.NULL))) as JSONObject).getInt("id")

    /**
     * Reads an event back as the owner, to check what the app changed.
     */
    private fun event(id: Int) = api("GET", "events/$id") as JSONObject

    /** Taps the view showing a string key, whatever case the view draws it in. */
    private fun AppDriver.tapKey(key: String): AppDriver = tap(texts().first { it.equals(key, ignoreCase = true) })

    /**
     * Opens url with a 4000 ms settle and asserts the top screen's simple class name. Each request
     * is a prefix that some request served since the mark must start with, ending in 200. For
     * example, "GET /events?event[is_open]=1" is met by any served string that starts with it and
     * ends in "-> 200". Returns the driver so calls can chain.
     */
    private fun AppDriver.opens(url: String, screen: String, vararg requests: String): AppDriver {
        val m = Backend.mark()
        open(url, 4000)
        assertEquals(url, screen, this.screen?.javaClass?.simpleName)
        for (r in requests) assertTrue("$url: $r in ${Backend.served(m)}", Backend.served(m).any { it.startsWith(r) && it.endsWith("200") })
        return this
    }

    /**
     * Adds a view the test built straight onto the main shell, for screens reached without a URL.
     * Urls.shellMain() is non-null only once the app has started.
     */
    private fun AppDriver.show(view: android.view.View): AppDriver { Urls.shellMain()!!.addContent(view); return settle(4000) }

    @Test
    fun taskListOpensATaskAndClosesItWithAChosenCloseType() {
        val contact = newContact("Mira", "+79990001001")
        val id = newEvent(20, contact)
        val d = AppDriver().start(login = owner).opens("/task", "UIScreenTasks", "GET /events?event[is_open]=1")
        d.opens("/task/$id", "UIScreenEventFull", "GET /events/$id")
        // A fresh mark here keeps the close screen's requests apart from those that loaded the
        // task.
        val m = Backend.mark()
        d.tapKey("close")
        assertEquals("UIScreenEventClose", d.screen?.javaClass?.simpleName)
        assertTrue(Backend.served(m).toString(), Backend.served(m).contains("GET /directory/eventTypes/$id -> 200"))
        // Picks the close option by its visible text, then confirms. The 2000 ms settle gives the
        // PUT time to reach Backend.
        d.tap("Contact met").tapKey("continue_").settle(2000)
        assertTrue(d.texts().toString() + Backend.served(m), Backend.served(m).contains("PUT /events/$id -> 200"))
        val e = event(id)
        assertEquals(false, e.getBoolean("is_open"))
        // A task created with type 20 now stores 23, the type of the option picked, as its closing
        // event type.
        assertEquals(23, e.getJSONObject("closing_event").getJSONObject("event_type").getInt("id"))
    }

    @Test
    fun callsCreateSubtasksFollowTheCallCenterAndShowTheResults() {
        val a = newContact("Olga", "+79990001002")
        val b = newContact("Pavel", "+79990001003")
        val id = newEvent(314, personC = listOf(a, b))
        val d = AppDriver().start(login = owner)
        // the event as the task screen hands it on (its id and the people to call)
        val ev = DataResultEvents.DataEvent().apply {
            this.id = id; is_open = true
            person_c = arrayListOf(a, b).mapTo(ArrayList()) { c -> DataResultEvents.DataEventPerson().apply { this.id = c } }
        }
        val m = Backend.mark()
        // The arguments are the event, the RequestEvent args with ActionCreateSubtasks and both
        // contacts, and an array holding the parent id. The checks below expect a PUT on the event
        // and a GET of its call stats.
        d.show(UIScreenCalls.Create(d.activity, ev, RequestEvent.ArgsAll(id, RequestEvent.ActionCreateSubtasks, arrayListOf(a, b), null, null, null, null, null), arrayOf(id)))
        assertEquals("UIScreenCalls", d.screen?.javaClass?.simpleName)
        assertTrue(Backend.served(m).toString(), Backend.served(m).any { it.startsWith("PUT /events/$id ->") })
        assertTrue(Backend.served(m).any { it.startsWith("GET /callStat/$id -> 200") })
        val subtasks = api("GET", "events?event[parent]=$id") as JSONArray
        // Each subtask's person_b is one of the two contacts. Comparing sets ignores the order
        // Backend returns them in.
        assertEquals(setOf(a, b), (0 until subtasks.length()).map { subtasks.getJSONObject(it).getJSONObject("person_b").getInt("id") }.toSet())
        // the call center reports both calls: the job completes, the app asks for the subtasks and shows the results
        api("POST", "_dev/call-result/$id/$a", JSONObject().put("status", 1))
        api("POST", "_dev/call-result/$id/$b", JSONObject().put("status", 2))
        // The long settle leaves room for the app's requests that follow both call results.
        d.settle(6000)
        assertTrue(Backend.served(m).any { it.startsWith("GET /events?event[parent]=$id -> 200") })
        assertEquals("UIScreenEventResults", d.screen?.javaClass?.simpleName)
        // an open task with subtasks brings the calls screen back whenever tasks load: close it, as its results screen leads to
        api("PUT", "events/$id", JSONObject().put("event", JSONObject().put("action", "close")))
    }

    @Test
    fun contactsAndSalaryRangeOpen() {
        newContact("Rita", "+79990001004")
        val d = AppDriver().start(login = owner).opens("/contacts", "UIScreenContacts", "GET /contacts")
        // Reads the data held by every UIArrayRecycle on screen, not the drawn text, and keeps the
        // contact rows.
        val shown = d.views().filterIsInstance<UIArrayRecycle>().flatMap { it.adapter }.filterIsInstance<DataResultContacts.DataContact>()
        assertEquals("+79990001004", shown.first { it.name == "Rita" }.phone)
        // Any request starting "GET /users/counter/" satisfies this, whatever counter id follows.
        d.opens("/salaryrange", "UIScreenSalaryRange", "GET /users/counter/")
    }

    @Test
    fun theTasksDashboardAndAProfileShowTheirReportSections() {
        val d = AppDriver().start(login = owner).opens("/task", "UIScreenTasks", "GET /reports/v2/section_0_4?")
        // single() requires exactly one counters row on the dashboard. Its item names must appear
        // in this order.
        val dashboard = d.views().filterIsInstance<UIArrayRecycle>().flatMap { it.adapter }.filterIsInstance<DataItemCountersNew>().single()
        assertEquals(listOf("Store sales", "My cashback", "Orders placed"), dashboard.items.map { it.getString("", "name") })
        d.opens("/profile/account/2", "UIScreenContactProfile", "GET /reports/v2/section_0_2?accountId=2")
        // Maps each shown dynamic row's id to its value, with "" as the fallback for either.
        val shown = d.views().filterIsInstance<UIArrayRecycle>().flatMap { it.adapter }.filterIsInstance<DataResultDynamic.DataItemDynamic>()
            .associate { it.getString("", "id") to it.getString("", "value") }
        val section = (api("GET", "reports/v2/section_0_2?accountId=2") as JSONArray).getJSONObject(0).getJSONArray("childs")
        // Every child of the first section Backend returns for the same query must be shown under
        // its id with the same value. Extra shown rows are not checked.
        for (i in 0 until section.length()) section.getJSONObject(i).let { assertEquals(it.getString("value"), shown[it.getString("id")]) }
    }

    @Test
    fun recorderListShowsAnUploadedScript() {
        val d = AppDriver().start(login = owner).opens("/recorder/list", "UIScreenUserAudioList", "GET /userAudioList")
        // The file holds 2048 bytes counting 0 to 255 over and over, since toByte wraps values
        // past 127.
        val file = File.createTempFile("script", ".m4a").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        // The arguments after the method alternate field names and values, with the file as the
        // last value. The response is read as dynamic data.
        val sent = RequestMultipart.SendInline(ApiUrls.UserAudio(), EMethod.Post, "name", "Spring offer", "duration", 3, "script", "true", "file_name", file).data as DataResultDynamic
        // The nested responce.file_for_web path must point into Backend's download path.
        assertTrue(sent.getString("", "responce", "file_for_web").contains("/files/download/"))
        // Reopening the list makes the app fetch it again, so the new script can appear.
        d.opens("/recorder/list", "UIScreenUserAudioList", "GET /userAudioList")
        assertTrue(d.texts().toString(), d.waitForText("Spring offer"))
    }

    /** Opens lesson 1's test and picks one answer per question (by its text), then waits for the result screen. */
    private fun AppDriver.answerTest(vararg picks: String): AppDriver {
        // Each pick taps an answer by its text, then the next button. The button is found by a
        // case-insensitive prefix of its key text.
        show(com.session.lessons.ui.lessons.UIScreenQuestions.Create(activity, 1))
        for (p in picks) {
            tap(p)
            tap(texts().first { it.startsWith("lessons_test_next", ignoreCase = true) })
        }
        // The final settle lets the answers post and the result screen open.
        return settle(5000)
    }

    @Test
    fun lessonsOpenAndATestAnsweredRightIsPassed() {
        // with the cover of its section, a placeholder image of the stand-in
        val d = AppDriver().start(login = owner).opens("/lessons", "UIScreenLessons", "GET /lessons", "GET /img/lessons/sections/1.png")
        val m = Backend.mark()
        // Both picks are the right ones here. Afterwards Backend must store the lesson as passed
        // with rating 2.
        d.answerTest("After a paid purchase", "Your inviter")
        assertTrue(Backend.served(m).any { it.startsWith("POST /lessons/1/test -> 200") })
        assertEquals("UIScreenResult", d.screen?.javaClass?.simpleName)
        val lesson = (api("GET", "lessons") as JSONObject).getJSONArray("sectionList").getJSONObject(0).getJSONArray("lessonList").getJSONObject(0)
        assertEquals(true, lesson.getBoolean("isPassed"))
        assertEquals(2, lesson.getInt("rating"))
    }

    @Test
    fun calendarOpensWithTheDaysEventsAndPosts() {
        // a post on today's calendar at midnight falls within the day that the screen asks for
        val midnight = java.util.Calendar.getInstance().apply { set(get(java.util.Calendar.YEAR), get(java.util.Calendar.MONTH), get(java.util.Calendar.DAY_OF_MONTH), 0, 0, 0) }.time
        // The random suffix makes the title unique, so the post found later is this one.
        val title = "tW midnight " + java.util.UUID.randomUUID().toString().take(8)
        api("POST", "community/post/add", JSONObject().put("posts", JSONObject().put("title", title)
            .put("calendarDateFrom", java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", java.util.Locale.US).format(midnight))))
        val m = Backend.mark()
        AppDriver().start(login = owner).opens("/calendar", "UIScreenCalendarV2", "GET /events?event[date_from]=", "GET /community/calendar/posts?")
        // Strips a served string such as "GET /community/calendar/posts?… -> 200" down to the path
        // and query the app used. The next line replays that exact query to show the post falls
        // within it.
        val asked = Backend.served(m).first { it.startsWith("GET /community/calendar/posts?") }.substringAfter("GET /").substringBefore(" -> ")
        assertTrue(asked, (api("GET", asked) as JSONArray).toString().contains(title))
    }

    @Test
    fun reportsOpenByFolderAndById() {
        // The first open lists reports for the bare /report URL. The chained one opens the
        // purchases report and expects its request.
        AppDriver().start(login = owner).opens("/report", "UIScreenReports", "GET /reports/v2?")
            .opens("/report/purchases", "UIScreenReports", "GET /reports/v2/purchases")
    }

    @Test
    fun ratingScreensOpen() {
        AppDriver().start(login = owner).opens("/rating", "UIScreenRating", "GET /users/rating_type_sum", "GET /users/top/")
            .opens("/rating/sessia", "UIScreenRatingSessia", "GET /users/rating-sessia/list", "GET /users/rating-sessia/type-sum")
            .opens("/rating/sessia/top/3", "UIScreenRatingSessiaTop", "GET /users/rating-sessia/top/3/")
            .opens("/rating/sessia/stores", "UIScreenRatingSessiaStores", "GET /users/rating-sessia/stores")
            .opens("/rating/sessia/history/3", "UIScreenRatingSessiaHistory", "GET /users/rating-sessia/history")
            // a link to another user's rating, opened before the own profile is cached
            .also { requestProfile.clearCacheData() }
            .opens("/rating/sessia/2", "UIScreenRatingSessia", "GET /users/rating-sessia/list")
    }

    @Test
    fun privilegesAndTheirHistoryOpen() {
        AppDriver().start(login = owner).opens("/mlm_privilege", "UIScreenMlmPrivilege", "GET /users/mlm-privilege")
            .opens("/mlm_privilege/history/1", "UIScreenPrivilegeHistory", "GET /users/mlm-privilege/history")
    }

    @Test
    fun rule_aTestBelowThePassPercentFailsAndWaitsForTheNextTry() {
        val buyer = "buyer@example.org:secret"
        // A different user from the owner, so the lesson state checked below is the buyer's own.
        val d = AppDriver().start(login = buyer)
        val m = Backend.mark()
        // one of two right: 50 %, under the pass percent (80)
        d.answerTest("After a paid purchase", "The store")
        assertTrue(Backend.served(m).any { it.startsWith("POST /lessons/1/test -> 200") })
        assertEquals("UIScreenResult", d.screen?.javaClass?.simpleName)
        val lesson = (api("GET", "lessons", login = buyer) as JSONObject).getJSONArray("sectionList").getJSONObject(0).getJSONArray("lessonList").getJSONObject(0)
        assertEquals(false, lesson.getBoolean("isPassed"))
        // After a failed try, Backend must give a non-empty nextTryDate for the lesson's test.
        assertTrue((api("GET", "lessons/1/test", login = buyer) as JSONObject).getString("nextTryDate").isNotEmpty())
    }

    @Test
    fun rule_theTopOfARatingTypeIsOrderedBestFirstAndMarksTheViewer() {
        val id = newEvent(20, newContact("Nina", "+79990001005"))
        // The owner now has one task of type 20 closed with type 23 before the top is read. The
        // test then expects the first rating to be at least 4.
        api("PUT", "events/$id", JSONObject().put("event", JSONObject().put("action", "close").put("close_event_type", 23)))
        val d = AppDriver().start(login = owner).opens("/rating/sessia/top/3", "UIScreenRatingSessiaTop", "GET /users/rating-sessia/top/3/")
        // Rows without an integer id are dropped, leaving only the user rows.
        val rows = d.views().filterIsInstance<UIArrayRecycle>().flatMap { it.adapter }.filterIsInstance<DataResultDynamic.DataItemDynamic>().filter { it.getInteger(null, "id") != null }
        val ratings = rows.map { it.getInteger(0, "rating") }
        // The ratings must already be in descending order as shown.
        assertEquals(ratings.sortedDescending(), ratings)
        // Exactly one row is flagged isCurrent, and its id is 1.
        assertEquals(listOf(1), rows.filter { it.getBoolean(false, "isCurrent") }.map { it.getInteger(0, "id") })
        assertTrue(ratings.first() >= 4)
        // a later page of the global top starts below place 1: its first row follows a gap
        val page2 = RequestTop().SendInline(2, 1)
        assertTrue(page2.isOk)
        assertEquals(2, page2.data.users!!.first().place)
        assertTrue(page2.data.users!!.first().hasTopDivider)
    }

    /** The report rows the reports screen lists for a folder, as id to value. */
    private fun reportValues(login: String, folder: String): Map<String, Double> =
        AppDriver().start(login = login).opens("/report/$folder", "UIScreenReports", "GET /reports/v2/$folder")
            .views().filterIsInstance<UIArrayRecycle>().flatMap { it.adapter }.filterIsInstance<DataResultDynamic.DataItemDynamic>()
            .associate { it.getString("", "id") to it.getString("0", "value").toDouble() }

    @Test
    fun rule_aReportSumsTheUsersOrdersOverThePeriod() {
        val buyer = "buyer@example.org:secret"
        // The values are read before the orders, so only the change is checked. This keeps any
        // earlier buyer orders out of the sums.
        val before = reportValues(buyer, "purchases")
        // two orders in the seed store: 2 x 90 and 1 x 150
        api("POST", "market/2/orders", JSONObject().put("products", JSONArray().put(JSONObject().put("goods", 1).put("quantity", 2))), buyer)
        api("POST", "market/2/orders", JSONObject().put("products", JSONArray().put(JSONObject().put("goods", 3).put("quantity", 1))), buyer)
        val after = reportValues(buyer, "purchases")
        // Two orders were added, and their sum is 2 × 90 + 1 × 150 = 330. The 0.001 tolerance
        // absorbs double rounding.
        assertEquals(2.0, after.getValue("orders_count") - before.getValue("orders_count"), 0.001)
        assertEquals(330.0, after.getValue("orders_sum") - before.getValue("orders_sum"), 0.001)
    }
}
