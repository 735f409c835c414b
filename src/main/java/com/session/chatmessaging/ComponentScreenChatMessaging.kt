/*
 * Queues outgoing chat messages for one screen and shows them as local, not-yet-sent comments.
 * Text from the editor panel and files from the picker both go through sendMessage. It builds one
 * comment per item, adds it as a DataSendChatMessage to the shared storage list for the plugin's
 * type, saves, scrolls the list and fires a send-request event. The list reads localComments back
 * by matching each stored task's token with this screen's token, and deletion removes a task by
 * object identity. Events about sent, reloaded or invalid messages refresh the list or show a
 * single warning dialog.
 */
package com.session.chatmessaging

import com.session.chatmessaging.ModuleLoader.Companion.EventOnMessageInvalid
import com.session.chatmessaging.ModuleLoader.Companion.EventOnMessageReload
import com.session.chatmessaging.ModuleLoader.Companion.EventOnMessageSended
import com.session.chatmessaging.ModuleLoader.Companion.EventRequestMessageSend
import com.session.chatmessaging.ModuleLoader.Companion.storage
import com.session.core.api.getRequestProfile
import com.session.core.components.IComponentScreen
import com.session.core.data.ChatStatus
import com.session.core.data.DataCommentFileTask
import com.session.core.data.DataPostComment
import com.session.core.data.DataPostUser
import com.session.core.dialog.DialogMessage
import com.session.core.extensions.getStr
import com.session.core.interfaces.DataSendChatMessage
import com.session.core.interfaces.IChatMessagePlugin
import com.session.core.interfaces.IChatMessageProvider
import com.session.core.sendEvent
import com.session.core.ui.DataForComment
import com.session.core.ui.UIPanelChatEditor
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreen
import com.session.core.utils.PickFileUtils
import com.session.core.utils.ViewHelper
import com.garraria.ArgumentHasher
import com.garraria.Logger
import com.garraria.TimeUtils
import com.garraria.image.ImageLoader
import com.garraria.recycle.UIRequestRecycle

import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

class ComponentScreenChatMessaging(
    private val plugin: IChatMessagePlugin,
    private val parent: BaseScreen,
    private val args: Array<Any>
) : IComponentScreen(),
    IChatMessageProvider {

    private var listView: UIRequestRecycle? = null
    private var panelSend: UIPanelChatEditor? = null
    /**
     * Hash of the screen arguments; it is compared with each stored task's token so this screen
     * handles only its own messages.
     */
    private val token: Int = ArgumentHasher.Get(*args)
    /**
     * The view lookup and callback wiring in onAttachScreen run only on the first attach.
     */
    private var isFirstAttach: AtomicBoolean = AtomicBoolean(true)

    init {
        parent.addComponent(this)
    }

    companion object {
        /**
         * Lives in the companion, so it is shared by every screen instance and at most one warning
         * dialog is open at a time.
         */
        private var hasMessageDialog: AtomicBoolean = AtomicBoolean(false)
    }

    private fun sendMessage(list: List<Any>, comment: DataForComment?) {
        // HashMapMessages.get creates an empty list for a missing type, so the !! here does not
        // fail.
        val listStorage = storage.get()[plugin.type]!!
        var millis = TimeUtils.getNow().time

        // Each message gets its own second so the batch keeps its order
        millis -= (list.size - 1) * 1000L

        var findLast: DataPostComment? = null
        var task: DataSendChatMessage? = null
        for (j in list.listIterator()) {
            val picker = j as? PickFileUtils.DataPickFile
            // Items are either plain text or picked files; a file's path becomes the comment text,
            // and any other object leaves it null.
            val source = j as? String ?: picker?.path

            // An id of 0 marks the comment as local; isLocalComment relies on this.
            val item = DataPostComment().also {
                it.id = 0
                // A random non-negative int that tells apart local comments that all share id 0.
                it.randomId = (Math.random() * Int.MAX_VALUE).toInt()
                it.parent = comment?.id
                it.created = Date(millis)
            }
            findLast = item
            millis += 1000L

            if (picker != null) {
                // Caches the picked bitmap under its path so the list can draw the image before it
                // is uploaded.
                ImageLoader.addBitmapToMemoryCache(picker.path, picker.bitmap)
                item.uploadFileTask = DataCommentFileTask().also {
                    it.sswidth = picker.sswidth
                    it.ssheight = picker.ssheight
                }
            }

            item.user = DataPostUser().also {
                // Uses the cached profile when there is one; otherwise the author is the
                // UnkhownMyself placeholder named with the localized "you".
                val testProfile = getRequestProfile().cacheData
                if (testProfile != null) {
                    val profile = testProfile!!

                    it.id = profile.id
                    it.name = profile.name
                    it.surname = profile.surname
                    it.photo = profile.photo
                } else {
                    it.id = DataPostUser.UnkhownMyself
                    it.name = getStr("you")
                    it.surname = null
                    it.photo = null
                }
            }

            item.comment = source

            // Runs after the user and text are filled in, so the plugin sees the complete comment
            // before it is queued.
            plugin.changeComment(item)

            task = DataSendChatMessage(plugin.type, args, item)
            // Locks the same list that performDeleteLocalComment locks, so adds and removals do
            // not interleave.
            synchronized(listStorage) {
                listStorage.add(task!!)
            }
        }

        // findLast is null only for an empty list, in which case nothing is saved, scrolled or
        // sent.
        if (findLast != null) {
            // The queue is persisted once for the whole batch, not once per item.
            storage.save()

            listView?.run {
                reloadAdapter()

                // Scrolls to the newest item if the reloaded adapter holds it; otherwise it falls
                // back to the bottom.
                val pos = adapter.indexOf(findLast)
                if (pos != -1) {
                    scrollToPositionWithOffsetAndDuration(pos, 0, 15f)
                } else {
                    scrollToBottom(true)
                }
            }

            // Only the last task of the batch is carried by the event.
            sendEvent(EventRequestMessageSend, task)
        }
    }

    /**
     * Rebuilt on every read from the shared storage, keeping only the tasks whose token matches
     * this screen.
     */
    override val localComments: List<DataPostComment> get() {
        val list: ArrayList<DataPostComment> =  ArrayList()
        val listStore = storage.get()[plugin.type]!!

        for (task in listStore.listIterator()) {
            if (task.token == token) {
                // Every returned comment is marked NEEDSEND each time the getter is read.
                task.comment.status = ChatStatus.NEEDSEND
                list.add(task.comment)
            }
        }

        return list
    }

    override fun isLocalComment(data: DataPostComment): Boolean {
        return data.id == 0
    }

    override fun onAttachScreen(screen: IScreen) {
        super.onAttachScreen(screen)

        if (isFirstAttach.compareAndSet(true, false)) {
            listView = ViewHelper.SearchChild(UIRequestRecycle::class.java, parent)

            panelSend = ViewHelper.SearchChild(UIPanelChatEditor::class.java, parent)
            // Typed text is wrapped in a one-item list so it takes the same path as picked files.
            panelSend?.setOnSend { str, comment -> sendMessage(listOf<Any>(str), comment) }
            panelSend?.callbackFilePicker = { list, comment -> sendMessage(list, comment) }
        }
    }

    override fun performDeleteLocalComment(data: DataPostComment) {
        val store = storage
        val listStorage = store.get()[plugin.type]!!
        try {
            synchronized(listStorage) {
                if (listStorage.removeAll {
                        // Uses identity, so only the exact queued object is removed, not an equal
                        // copy.
                        it.comment === data
                    }) {
                    // The reload and save happen only when something was removed; any error is
                    // logged and not rethrown.
                    listView?.reloadAdapter()
                    store.save()
                }
            }
        } catch (e: Throwable) { Logger.send("ErrorChatMessage", e) }
    }

    override fun handle(eventId: Int, o: Any?) {
        super.handle(eventId, o)

        // Sent and reload events carry a list of tasks; the screen reacts only if some task
        // matches its type and token.
        if (eventId == EventOnMessageSended) {
            val task = (o as? List<DataSendChatMessage>)?.find {
                it.type == plugin.type && it.token == token
            } ?: return

            listView?.requestUpdate()
        } else if (eventId == EventOnMessageReload) {
            val task = (o as? List<DataSendChatMessage>)?.find {
                it.type == plugin.type && it.token == token
            } ?: return

            listView?.reloadAdapter()
        } else if (eventId == EventOnMessageInvalid) {
            // The invalid event carries one task and is ignored when it has no error message or
            // belongs to another screen.
            val task = o as? DataSendChatMessage ?: return
            val msg = task.errorMessage ?: return

            if (task.type == plugin.type && task.token == token) {
                // The flag is cleared in the close callback, which lets the next warning show.
                if (hasMessageDialog.compareAndSet(false, true)) {
                    DialogMessage.show(parent.context, getStr("warning"), msg)
                        .setCloseCallback { hasMessageDialog.set(false) }
                }
            }
        }
    }
}
