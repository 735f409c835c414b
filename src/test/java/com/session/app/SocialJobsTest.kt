/*
 * Each test drives the app through an AppDriver signed in with one of two logins and opens screens
 * by URL path, checking the screen's class name. It then checks the request log that
 * Backend.served returns after a Backend.mark, and reads state back with direct HTTP calls made as
 * a chosen user. The mark must be taken before the step whose requests are checked, since
 * served(mark) holds only the entries logged after it. Many titles and texts carry a short random
 * suffix, so lookups by text find only what the current test made.
 */
package com.session.app

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.session.chat.api.ChatApi
import com.session.core_ui_item_friend.MutualFriendHelper
import com.session.core.interfaces.getApi
import com.session.notifications.RequestNotifications
import com.session.posts.api.PostsApi
import com.session.support.SupportHelper
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL
import java.util.UUID

/** Posts, communities, friends, chat, support, notifications, invite; and the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class SocialJobsTest {
    /**
     * Login in "email:password" form; AppDriver.start takes it whole and tokenOf splits it.
     */
    private val owner = "owner@example.org:secret"
    private val buyer = "buyer@example.org:secret"
    /**
     * The email is everything before the first colon and the password everything after it, so a
     * password that holds colons stays whole. The token is read as the access_token field of the
     * Backend's token answer.
     */
    private fun tokenOf(login: String) = Backend.token(login.substringBefore(':'), login.substringAfter(':')).getString("access_token")

    /** Asks the stand-in directly, as the given user. */
    private fun call(method: String, path: String, token: String?, body: String? = null): String = Backend.call(token, method, path, body).second

    /** A fresh user of the stand-in (signed up through an outside sign-in): its token and id. */
    private fun newUser(): Pair<String, Int> {
        // A random UUID in the id makes each call yield a distinct account, so tests that count
        // requests to a new user start from an empty list.
        val token = JSONObject(URL(Backend.url + "/oauth/v2/token?id=tC-" + UUID.randomUUID() + "&code=1").readText()).getString("access_token")
        // The fresh token reads its own profile to learn the account's numeric id.
        return token to JSONObject(call("GET", "users", token)).getInt("id")
    }

    /**
     * The body nests title and text under "posts", and the text is derived from the title. The
     * status is not checked here; a non-JSON answer or one without an integer id throws.
     */
    private fun newPost(token: String, title: String) =
        JSONObject(call("POST", "community/post/add", token, JSONObject().put("posts", JSONObject().put("title", title).put("text", "text of $title")).toString())).getInt("id")

    /**
     * Served entries read like "POST /community/post/add -> 200". A prefix match lets a query
     * string or id follow the given request, and on failure the message lists the whole log.
     */
    private fun ok(served: List<String>, request: String) =
        assertTrue("$request in $served", served.any { it.startsWith(request) && it.endsWith("-> 200") })

    /**
     * Walks up the parents of each EditText until one is not a View, and picks the first editor
     * that has an ancestor whose simple class name equals holder. It throws NoSuchElementException
     * when no editor sits inside such a holder.
     */
    private fun editorIn(d: AppDriver, holder: String): EditText = d.views().filterIsInstance<EditText>().first { e ->
        generateSequence(e.parent as? View) { it.parent as? View }.any { it.javaClass.simpleName == holder }
    }

    @Test
    fun postAddedFromItsScreenIsInTheFeedAndOpensFromItsUrl() {
        val d = AppDriver().start(login = owner)
        val mark = Backend.mark()
        // The mark is taken before the screen opens, so both the screen's loading and the send are
        // in the log checked below.
        d.open("/post/add", 4000)
        assertEquals("UIScreenCreatePost", d.screen?.javaClass?.simpleName)
        val title = "tC-post-" + UUID.randomUUID().toString().take(8)
        editorIn(d, "PostTitleView").setText(title)
        editorIn(d, "PostTextBlockView").setText("Made by the post test")
        d.tap("UI_POSTS_SEND_FORM_BUTTON_TEXT").settle(2000)
        ok(Backend.served(mark), "POST /community/post/add")
        // The 8-character random suffix makes the search by title match this post alone, hence the
        // count of 1.
        val feed = JSONArray(call("GET", "community/posts?q=$title", tokenOf(owner)))
        assertEquals(1, feed.length())
        val id = feed.getJSONObject(0).getInt("id")
        assertEquals("Made by the post test", feed.getJSONObject(0).getString("text"))
        val m2 = Backend.mark()
        d.open("/post/$id")
        assertEquals("UIScreenPost", d.screen?.javaClass?.simpleName)
        ok(Backend.served(m2), "GET /community/post/$id")
        // Opening the post screen fills the PostsApi.post cache under the post's id; its title
        // shows what the screen loaded.
        assertEquals(title, PostsApi.post.getCacheData(id)?.title)
    }

    @Test
    fun likeAndCommentSentByThePostScreenAreCountedOnThePost() {
        val d = AppDriver().start(login = owner)
        // The post is written by the buyer and viewed by the owner, so its like and comment counts
        // start at zero and each single send shows up as 1.
        val id = newPost(tokenOf(buyer), "tC liked " + UUID.randomUUID().toString().take(8))
        d.open("/post/$id")
        assertEquals("UIScreenPost", d.screen?.javaClass?.simpleName)
        val mark = Backend.mark()
        // the like and comment buttons are drawn on canvas: the screen's own request objects are sent
        assertTrue(PostsApi.requestLike.SendInline(id).isOk)
        assertTrue(PostsApi.commentAdd.SendInline(id, "tC comment", null).isOk)
        // The like goes out as a GET, which toggles it, as SocialRulesTest shows.
        ok(Backend.served(mark), "GET /community/like/$id")
        ok(Backend.served(mark), "POST /community/comment/add")
        val post = JSONObject(call("GET", "community/post/$id", tokenOf(owner)))
        assertEquals(1, post.getInt("like_count"))
        assertEquals(true, post.getBoolean("is_like"))
        assertEquals(1, post.getInt("comment_count"))
        val comments = JSONObject(call("GET", "community/comments/$id", tokenOf(owner))).getJSONArray("comment_list")
        assertEquals("tC comment", comments.getJSONObject(0).getString("comment"))
        val m2 = Backend.mark()
        d.open("/post/$id/likes")
        assertEquals("UIScreenLikes", d.screen?.javaClass?.simpleName)
        ok(Backend.served(m2), "GET /community/post/likes/$id")
    }

    @Test
    fun postListsOpenFromTheirUrls() {
        val d = AppDriver().start(login = owner)
        for ((url, screen) in listOf("/posts/user/1" to "UIScreenPostsByUser", "/posts/company/5" to "UIScreenPostsByCompany",
                "/posts/popular_checks" to "UIScreenPostsPopularChecks", "/posts/search" to "UIScreenPostsSearch")) {
            val mark = Backend.mark()
            d.open(url)
            // The url is the assertion message, so a failure names the path whose screen did not
            // match.
            assertEquals(url, screen, d.screen?.javaClass?.simpleName)
            // Passing means no request of this screen answered 500 or 404, not that every request
            // answered 200.
            assertTrue("$url ${Backend.served(mark)}", Backend.served(mark).none { it.endsWith("-> 500") || it.endsWith("-> 404") })
        }
    }

    @Test
    fun communityCreatedFromItsScreenIsListedAndOpens() {
        // made by the buyer, so that the owner's communities to publish in stay one
        val d = AppDriver().start(login = buyer)
        val mark = Backend.mark()
        d.open("/community/add")
        assertEquals("UIScreenCommunityEdit", d.screen?.javaClass?.simpleName)
        val title = "tC community " + UUID.randomUUID().toString().take(8)
        d.views().filterIsInstance<EditText>().first().setText(title)
        d.tap("SAVE")
        ok(Backend.served(mark), "POST /community/add")
        val mine = JSONArray(call("GET", "community/settings?subscribe=true", tokenOf(buyer)))
        // Each settings entry wraps its community under "community", and the new one is found by
        // its unique title. first throws if the create request did not store it.
        val id = (0 until mine.length()).map { mine.getJSONObject(it).getJSONObject("community") }.first { it.optString("title") == title }.getInt("id")
        for ((url, screen) in listOf("/community/$id" to "UIScreenCommunity", "/communities" to "UIScreenCommunities",
                "/communities/settings" to "UIScreenCommunitiesSettings", "/communities/search" to "UIScreenCommunitiesSearch")) {
            val m2 = Backend.mark()
            d.open(url)
            assertEquals(url, screen, d.screen?.javaClass?.simpleName)
        }
    }

    @Test
    fun friendRequestsAreSentAndShownToTheirAddressee() {
        val (xToken, xId) = newUser()
        val (yToken, _) = newUser()
        val d = AppDriver().start(login = owner)
        // The owner sends a friend request to the fresh user X.
        assertTrue(getApi().socialApi.sendAddRequest.SendInline(xId, null, null).isOk)
        val toX = JSONObject(call("GET", "friends/request", xToken)).getJSONArray("list")
        // The owner is user 1 in this data, as the messages test also assumes, so X sees one
        // request and it comes from id 1.
        assertEquals(1, toX.getJSONObject(0).getInt("id"))
        // Y asks the owner, id 1, for friendship, so the owner's requests screen must show Y.
        call("POST", "friends/request", yToken, JSONObject().put("id", 1).toString())
        val yId = JSONObject(call("GET", "users", yToken)).getInt("id")
        val mark = Backend.mark()
        d.open("/friends/requests")
        assertEquals("UIScreenFriendRequests", d.screen?.javaClass?.simpleName)
        ok(Backend.served(mark), "GET /friends/request")
        val cached = getApi().socialApi.getFriendRequests.getCacheData()
        // The screen's request cache holds the raw answer, and Y's id must appear in it.
        assertTrue(cached!!.bodyJson.toString().contains("\"id\":$yId"))
    }

    @Test
    fun friendSubscriberAndClientListsOpenFromTheirUrls() {
        val d = AppDriver().start(login = owner)
        // Each pair is a URL and the screen class it must open; several paths map to the same
        // class.
        for ((url, screen) in listOf("/friends" to "UIScreenFriends", "/friends/2" to "UIScreenFriends", "/friends/mutual/2" to "UIScreenMutualFriends",
                "/friends/search" to "UIScreenFriendsSearch", "/friends_and_contacts" to "UIScreenFriendsAndContacts", "/friends/store/2" to "UIScreenFriendsByStore",
                "/subscribers" to "UIScreenSubscribers", "/subscribes" to "UIScreenSubscribes", "/clients" to "UIScreenClients", "/clients/search" to "UIScreenClientsSearch")) {
            val mark = Backend.mark()
            d.open(url)
            assertEquals(url, screen, d.screen?.javaClass?.simpleName)
            assertTrue("$url ${Backend.served(mark)}", Backend.served(mark).none { it.endsWith("-> 500") || it.endsWith("-> 404") })
            // the friend cards ask their mutual friends once, not again and again
            assertTrue("$url ${Backend.served(mark)}", Backend.served(mark).count { it.startsWith("GET /friends/mutual-friends?users=") } <= 2)
        }
        // and read them: the owner shares no friend with Boris
        assertEquals(0, MutualFriendHelper.getFriends(2)?.total)
    }

    @Test
    fun messageSentInTheMessengerIsInTheConversation() {
        val d = AppDriver().start(login = owner)
        // mark is reassigned, so each check below covers only its own step.
        var mark = Backend.mark()
        d.open("/sim")
        assertEquals("UIScreenChats", d.screen?.javaClass?.simpleName)
        ok(Backend.served(mark), "GET /sim/conversation/list")
        mark = Backend.mark()
        d.open("/sim/user/2")
        assertEquals("UIScreenUserMessenger", d.screen?.javaClass?.simpleName)
        ok(Backend.served(mark), "GET /sim/message/user/2/history")
        val text = "tC hello " + UUID.randomUUID().toString().take(8)
        val editor = d.views().filterIsInstance<EditText>().first { it.isShown }
        editor.setText(text)
        // The editor's send action is fired directly, as the keyboard's send key would; the log
        // then covers the screen open and the send.
        editor.onEditorAction(EditorInfo.IME_ACTION_SEND)
        d.settle()
        ok(Backend.served(mark), "POST /sim/message/user")
        // The buyer reads its history with user 1, so the message is checked from the receiving
        // side: the last entry is the new text, written by user 1.
        val history = JSONObject(call("GET", "sim/message/user/1/history", tokenOf(buyer))).getJSONArray("message_list")
        val last = history.getJSONObject(history.length() - 1)
        assertEquals(text, last.getString("text"))
        assertEquals(1, last.getInt("user_id"))
    }

    @Test
    fun ticketCreatedFromTheSupportFormIsListed() {
        val d = AppDriver().start(login = owner)
        val mark = Backend.mark()
        d.open("/support/new/1")
        assertEquals("UIScreenSupportCreateTicket", d.screen?.javaClass?.simpleName)
        val text = "tC ticket " + UUID.randomUUID().toString().take(8)
        // the form holds the category, e-mail and phone of the signed-in user (the phone last typed at sign-in
        // wins over the profile's); the message is the last editor
        assertTrue(d.texts().contains("owner@example.org"))
        // The message editor is taken as the last EditText on the form.
        d.views().filterIsInstance<EditText>().last().setText(text)
        d.tap("UI_SUPPORT_CREATE_NEW_TICKET_BUTTON_TEXT")
        ok(Backend.served(mark), "POST /support/ticket")
        val m2 = Backend.mark()
        d.open("/support")
        assertEquals("UIScreenSupportTickets", d.screen?.javaClass?.simpleName)
        // The ticket list is requested by the id that SupportHelper generated, not by the account
        // id.
        val gid = SupportHelper.generatedUserId
        ok(Backend.served(m2), "GET /support/ticket/$gid")
        // The ticket list is read with no token and must hold the new text.
        assertTrue(call("GET", "support/ticket/$gid", null).contains(text))
    }

    @Test
    fun notificationsOfStoredEventsAndTheirSettingsOpen() {
        val d = AppDriver().start(login = owner)
        val text = "tC note " + UUID.randomUUID().toString().take(8)
        val id = newPost(tokenOf(owner), "tC noted")
        // A comment by the buyer on the owner's post gives the owner a stored notification that
        // carries the comment text.
        call("POST", "community/comment/add", tokenOf(buyer), JSONObject().put("comment", JSONObject().put("post", id).put("comment", text)).toString())
        val mark = Backend.mark()
        d.open("/notifications")
        assertEquals("UIScreenNotifications", d.screen?.javaClass?.simpleName)
        ok(Backend.served(mark), "GET /notification?start=0")
        // The text may be in the string form of the newest notification or in any notification's
        // message, so either place passes.
        assertTrue(RequestNotifications.getCacheData()!!.notifications.first().toString().contains(text) ||
            RequestNotifications.getCacheData()!!.notifications.any { it.message?.toString()?.contains(text) == true })
        // the settings screen's own requests, sent directly (the screen itself: SocialNotifyChatTest)
        val settings = getApi().notificationSettingsApi
        // Setting 2 is disabled through the settings screen's own request object.
        assertTrue(settings.postPushNotificationSettings.SendInline(JSONArray().put(JSONObject().put("id", 2).put("disabled", true))).isOk)
        assertTrue(settings.getPushNotificationSettings.SendInline().isOk)
        // the requests end on the main looper (until then a later send of them waits for them)
        d.settle(300)
        val push = JSONArray(call("GET", "notification-settings/push", tokenOf(owner)))
        // The stored settings are read back as the owner; first throws if no entry has id 2.
        assertEquals(true, (0 until push.length()).map { push.getJSONObject(it) }.first { it.getInt("id") == 2 }.getBoolean("disabled"))
    }

    @Test
    fun invitationIsSentFromTheInviteScreen() {
        val d = AppDriver().start(login = owner)
        var mark = Backend.mark()
        d.open("/invite/user/2")
        assertEquals("UIScreenInvitationUser", d.screen?.javaClass?.simpleName)
        // The tap on the invite title text sends the invitation; the check below needs POST
        // /invite/create to answer 200.
        d.tap("INVITE_USER_TITLE")
        ok(Backend.served(mark), "POST /invite/create")
        mark = Backend.mark()
        d.open("/invite/contact/1")
        assertEquals("UIScreenInvitationContact", d.screen?.javaClass?.simpleName)
    }
}
