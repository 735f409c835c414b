/*
 * Checks rules below the screens, mostly by calling request objects and data classes directly and
 * reading their caches, with AppDriver only to sign in, open a screen or let the main looper run.
 * Posts, comments and messages are made through the Backend first, so each check starts from known
 * data. After each direct send, settle lets results posted to the main looper land in the caches
 * before they are read.
 */
package com.session.app

import com.session.chat.api.ChatApi
import com.session.chat.api.RequestChatConversationList
import com.session.core.data.DataCommentList
import com.session.core.data.DataPost
import com.session.core.data.DataPostComment
import com.session.core.data.DataPostUser
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.getApi
import com.session.core.interfaces.getCounters
import com.session.core.ui.shell.nav.BaseScreen
import com.session.notifications.RequestNotifications
import com.session.posts.PostItemBuilder
import com.session.posts.api.PostsApi
import com.session.posts.data.DataItemPostText
import com.session.posts.data.DataItemTagBlockquote
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.PairRequest
import com.garraria.updater.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date
import java.util.UUID

/** The rules under C: lists read page by page, the order of messages, counters after a like or a read. */
@RunWith(RobolectricTestRunner::class)
class SocialRulesTest {
    private val owner = "owner@example.org:secret"
    /**
     * Every account here shares the password "secret", so only the email is passed.
     */
    private fun tokenOf(email: String) = Backend.token(email, "secret").getString("access_token")

    /**
     * A status of 400 or more throws IllegalStateException carrying the response body; otherwise
     * the body is parsed as JSON.
     */
    private fun post(path: String, token: String, body: JSONObject): JSONObject =
        JSONObject(Backend.call(token, "POST", path, body.toString()).also { check(it.first < 400) { it.second } }.second)

    private fun newPost(token: String) =
        post("community/post/add", token, JSONObject().put("posts", JSONObject().put("title", "tC rule " + UUID.randomUUID()))).getInt("id")

    @Test
    fun aPairWithItsSecondRequestSkippedSucceedsWithTheFirstOnesPage() {
        AppDriver().start(login = owner)
        // as another user's friends page asks: that user's friends, no request card
        val pair = PairRequest<DataResultDynamic, DataResultDynamic>("tC friends of 2", getApi().userApi.profileFriends, getApi().socialApi.getFriendRequests)
        // NullArgs leaves the second request unsent, and the pair still succeeds with only the
        // first result filled.
        val response = pair.SendInline(Request.Args(2), Request.NullArgs)
        assertTrue(response.isOk)
        assertTrue(response.data.data1 != null && response.data.data2 == null)
    }

    @Test
    fun notificationsAreReadPageByPageNewestFirst() {
        val d = AppDriver().start(login = owner)
        val buyer = tokenOf("buyer@example.org")
        val postId = newPost(tokenOf("owner@example.org"))
        val texts = (1..11).map { "tC page $it " + UUID.randomUUID().toString().take(6) }
        // Eleven comments, one more than a page of ten, so a second page is needed.
        for (t in texts) post("community/comment/add", buyer, JSONObject().put("comment", JSONObject().put("post", postId).put("comment", t)))
        val mark = Backend.mark()
        val first = RequestNotifications.SendInline(0, RequestNotifications.limit)
        d.settle(300)
        assertEquals(RequestNotifications.limit, first.data.notifications.size)
        // Each notification is mapped back to the comment text it ends with. Newest first means
        // the last ten texts in reverse order, which also fixes the limit at 10.
        assertEquals(texts.reversed().take(10), first.data.notifications.map { n -> texts.first { n.message.endsWith(it) } })
        assertTrue(RequestNotifications.hasMore())
        // The second page starts where the first ended, at offset limit.
        RequestNotifications.SendInline(RequestNotifications.limit, RequestNotifications.limit)
        d.settle(300)
        val all = RequestNotifications.getCacheData()!!
        // The oldest comment, texts[0], comes at index 10, right after the first page, so the
        // pages were appended in order.
        assertTrue(all.notifications[10].message.endsWith(texts[0]))
        // The cache's start equals the number of notifications held, and the distinct-id check
        // shows the second page added no duplicates.
        assertEquals(all.notifications.size, all.start)
        assertEquals(all.notifications.size, all.notifications.map { it.id }.distinct().size)
        assertTrue(Backend.served(mark).toString(), Backend.served(mark).any { it.startsWith("GET /notification?start=10&results=10 -> 200") })
    }

    @Test
    fun messagesAreOrderedByTimeThenIdAndRunsOfOneAuthorAreJoined() {
        val anna = DataPostUser().apply { id = 1 }
        val boris = DataPostUser().apply { id = 2 }
        fun msg(id: Int, second: Long, who: DataPostUser) = DataPostComment().apply { this.id = id; created = Date(second * 1000); user = who }
        // Creation times are 20, 10, 10 and 30 seconds.
        val list = DataCommentList().apply { comment = arrayListOf(msg(5, 20, anna), msg(9, 10, boris), msg(7, 10, boris), msg(3, 30, boris)) }
        list.sortComments()
        // Sorted by time, with the tie at 10 seconds broken by id, the order is 7, 9, 5, 3.
        assertEquals(listOf(7, 9, 5, 3), list.comment.map { it.id })
        // Only 9 follows a message by the same author, 7, and so is joined to it; 5 follows a
        // different author, and 3 follows 5 by a different author.
        assertEquals(listOf(false, true, false, false), list.comment.map { it.isSimple })
    }

    @Test
    fun aLikeTogglesAndCountsOnTheShownPost() {
        val d = AppDriver().start(login = owner)
        val id = newPost(tokenOf("buyer@example.org"))
        d.open("/post/$id")
        // The post belongs to the buyer, so the owner's first like raises the count from 0 to 1
        // and the second takes it back to 0.
        assertEquals(0, PostsApi.post.getCacheData(id)!!.like_count)
        PostsApi.requestLike.SendInline(id)
        d.settle(300)
        assertEquals(1, PostsApi.post.getCacheData(id)!!.like_count)
        assertEquals(true, PostsApi.post.getCacheData(id)!!.is_like)
        PostsApi.requestLike.SendInline(id)
        d.settle(300)
        assertEquals(0, PostsApi.post.getCacheData(id)!!.like_count)
        assertEquals(false, PostsApi.post.getCacheData(id)!!.is_like)
    }

    @Test
    fun readingATalkClearsItsUnreadCounter() {
        val d = AppDriver().start(login = owner)
        val buyer = tokenOf("buyer@example.org")
        // random_id mixes the index with a random multiple of 1000, so the two messages differ
        // from each other and from earlier runs.
        val ids = (1..2).map { post("sim/message/user", buyer, JSONObject().put("to_user_id", 1).put("text", "tC unread $it").put("random_id", it + 1000 * (Math.random() * 1e5).toInt())).getInt("id") }
        // Counter key of the active talk with user 2, the buyer.
        val key = ICountersHelper.getChatCountActiveTalk(2)
        RequestChatConversationList.SendInline()
        d.settle(300)
        assertTrue(getCounters().getCountForCounters(key)!! >= 2)
        // Marking the later message read clears the whole talk, and the counter is 0 after the
        // list is fetched again.
        assertTrue(ChatApi.requestPostRead.SendInline(ids.last()).isOk)
        RequestChatConversationList.SendInline()
        d.settle(300)
        assertEquals(0, getCounters().getCountForCounters(key))
    }

    @Test
    fun aListInsideAQuoteLeavesTheBlocksAfterItWhole() {
        val d = AppDriver().start(login = owner)
        // The post form is opened only to have a BaseScreen to hand to the builder.
        d.open("/post/add", 4000)
        // the newline right after the list marker inside the first quote is dropped by the builder
        val post = DataPost().apply { id = 1; text = "<blockquote>Q<ul><li><br/>x</li></ul></blockquote><blockquote>R</blockquote>after" }
        val items = ArrayList<Any>()
        PostItemBuilder.addPost(d.screen as BaseScreen, items, post)
        // The first quote is dropped; the second must come through whole as "R", and the trailing
        // text as "after".
        assertEquals(listOf("R"), items.filterIsInstance<DataItemTagBlockquote>().drop(1).map { it.text.toString() })
        assertEquals(listOf("after"), items.filterIsInstance<DataItemPostText>().map { it.postText.toString() })
    }
}
