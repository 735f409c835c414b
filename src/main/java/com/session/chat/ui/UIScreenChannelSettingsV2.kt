/*
 * Builds a screen that either creates a chat channel or, when channelId is given, edits one, with
 * a name field, a horizontal strip of chosen accounts, a search field and a three-column grid of
 * candidates. Tapping a grid card moves that account into selectedAccounts and the strip, and
 * tapping a strip entry moves it back. For an existing channel, the member request fills
 * memberAccounts and selectedAccounts before the grid gets any data. Saving always ends in
 * sendChatSettings, reached from the check icon, the first back press, or silently from onStop.
 * blockBack holds back navigation until a save or leave succeeds.
 */
package com.session.chat.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.session.chat.api.RequestChannelCreate
import com.session.chat.api.RequestChannelMemberListById
import com.session.chat.api.RequestChatChannelLeave
import com.session.chat.data.HorizontalSpaceData
import com.session.core.AppConst
import com.session.core.AppType
import com.session.core.Events
import com.session.core.R
import com.session.core.sendEvent
import com.session.core.toContent
import com.session.core.api.getRequestProfile
import com.session.core.components.setRequest
import com.session.core.data.DataItemNoDataFix
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.addTextWatcher
import com.session.core.extensions.click
import com.session.core.extensions.str
import com.session.core.interfaces.getApi
import com.session.core.interfaces.getCoreUiItemFriend
import com.session.core.ui.UIEditor
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.ui.shell.nav.IScreenNoResizeWithKeyboard
import com.session.core.ui.shell.nav.IScreenOnKeyBack
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.core.ui.shell.nav.UIButtonMigration
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.FioHelper
import com.session.core.utils.LinearLayoutUtils
import com.session.core.utils.ViewHelper
import com.garraria.AbstractActivity
import com.garraria.CharsStyler
import com.garraria.EventsUtils
import com.garraria.KeyboardHelper
import com.garraria.RealSizes
import com.garraria.ShortcutBaseT
import com.garraria.image.ImageLoader
import com.garraria.recycle.UIArrayRecycle
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.strings.DebouncedQuery
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.ListVisualizer
import com.garraria.updater.Request
import com.garraria.updater.bool
import com.garraria.updater.int
import com.garraria.updater.string
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@SuppressLint("ResourceType")
class UIScreenChannelSettingsV2(context: Context, private val channelId: Int? = null, private val dataChannel: DataItemDynamic? = null): BaseScreen(context), IScreenNoResizeWithKeyboard, AbstractActivity.ActivityHandler,
    IScreenGetUrl, IScreenOnKeyBack {
    /**
     * Vertical column holding, in order, the name editor, the selected strip, the search editor
     * and the grid.
     */
    private val linear = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        LinearLayoutUtils.setAnimations(this)
    }

    /**
     * Strip of selected accounts; checkLayout fills it with the selection between two 16dp
     * spacers.
     */
    private val listViewSelected = UIArrayRecycle(context).apply {
        isEnabled = false
        setAnimationDuration(100)
    }

    /**
     * Candidate grid; its rows come from the custom list function set in init, not straight from
     * the request.
     */
    private val listView = UISessionRequestRecycle(context).apply {
        setGrid(3)
        limitOnlyChangeAll = 500
    }

    /**
     * Members loaded for an existing channel, minus the current profile; sendChatSettings sends
     * their ids as the admins list and compares them with the selection.
     */
    private var memberAccounts = ArrayList<DataResultDynamic.DataItemDynamic>()
    /**
     * Current selection; the same item objects are shown in the strip and hidden from the grid.
     */
    private var selectedAccounts = ArrayList<DataResultDynamic.DataItemDynamic>()

    /**
     * Only an explicit false in channel_member.is_admin makes this false; a new channel, or a
     * missing flag, counts as admin.
     */
    private val isAdmin: Boolean = dataChannel == null || dataChannel.bool("channel_member", "is_admin") != false

    /**
     * True only for an admin editing an existing channel; cleared after a successful save or leave
     * so that back navigation goes through.
     */
    private var blockBack = channelId != null && isAdmin
    /**
     * While true, the grid list function returns nothing, so candidates are not shown before the
     * current members are known.
     */
    private var isWaitingMembersData = channelId != null

    private val editorName = UIEditor(context).apply {
        setupAccentColors()
        setHintText("chat_group_name".str)
        setNextAction { KeyboardHelper.Close(this) }
    }

    /**
     * Last debounced search text; null until the user first types.
     */
    private var token: String? = null
    private val debounceHandler = DebouncedQuery(800, 3)

    private val editor = UIEditor(context).apply {
        setupAccentColors()
        setHintText("search_contacts".str)
        // Every edit goes through search, which debounces before the grid is reloaded.
        addTextWatcher { search(it.toString()) }
        setNextAction { KeyboardHelper.Close(this) }
    }

    private val button: UIButtonMigration = UIButtonMigration(context).apply {
        setupWhiteButton()
        setText(
            CharsStyler.create().append("chat_leave_button".str, AppConst.ColorRed).get()
        )
        click {
            // Leave is only sent after the user confirms in the dialog.
            DialogMessage.show(context, "warning".str, "chat_leave_dialog_message".str, true, "yes".str, { _ ->
                channelId?.let { id ->
                    RequestChatChannelLeave.showProgress(RequestChatChannelLeave.Args(id)) {
                        // Drop the open chat screen from the navigation stack before leaving
                        val chatScreen: View? = ViewHelper.SearchInCurrentActivity(UINavShell::class.java)
                            ?.stack?.firstOrNull { screen -> screen is UIScreenChannelMessenger }
                        // The open messenger screen is tagged IgnoreStack before navigating back.
                        chatScreen?.tag = UIBaseNavShell.IgnoreStack
                        // Clearing blockBack first makes isBlockBack return false, so the back
                        // request sent next is not swallowed.
                        blockBack = false
                        Events.requestBack.sendEvent()
                    }
                }
            }, "no".str, { _ -> })
        }
    }

    /**
     * An existing channel gets the leave button pinned to the bottom with the column above it, and
     * registers this screen for activity callbacks such as onStop.
     */
    init {
        if (channelId != null) {
            AbstractActivity.AddHandler(this)

            addView(button, LPR.createMW().bottom().get())
            addView(linear, LPR.create().marginBottom(RealSizes.d4).above(button).get())
        } else addView(linear, LPR.create().get())

        // Removing an account from the strip reloads the grid, where the list function no longer
        // filters it out, then scrolls to its card by matching id.
        listViewSelected.addOnDataClick<DataItemDynamic>(SubtypeItemSelectedAccountDynamic) {view, pos, data ->
            selectedAccounts.remove(data)
            checkLayout()
            listView.reloadAdapter()
            for (i in listView.getAdapter()) {
                if ((i as? DataResultDynamic)?.int("id") == data.int("id")) {
                    val index = listView.getAdapter().indexOf(i)
                    if (index != -1) listView.scrollToPositionWithOffset(index, 0, false)
                    break
                }
            }
        }
        // Rebuilds the grid rows on every reload, so selection changes show without a new request.
        listView.setCustomGetListFunction { request, args ->
            val list = ArrayList<Any>()

            // While members are still loading, an empty list is returned.
            if (!isWaitingMembersData) {
                val items = request.getList(*args)
                    .filter {
                        if (it is DataItemDynamic) {
                            // Items carrying only user_id get it copied into id, so the selection
                            // check below and the strip click compare the same key; for example,
                            // user_id 9 with no id becomes id 9.
                            it.setInteger(it.int("id") ?: it.int("user_id"), "id")
                        }
                        // Drops non-dynamic items and any account whose id is already selected.
                        it is DataItemDynamic && selectedAccounts.any { item -> item.int("id") == it.int("id") }.not()
                    }.toList()

                list.addAll(items)

                // The not-found placeholder is added only when the list is empty and the request
                // already has cached data for these arguments.
                if (list.isEmpty() && (request as? Request<*>)?.hasCache(*args) == true)
                    list.add(DataItemNoDataFix("contacts_not_found".str, false, RealSizes.d100))

                // Resets subtype and offset on every reload, which turns an item that came back
                // from the strip into a friend card again.
                for (i in list) if (i is DataItemDynamic) {
                    i.subtype = getCoreUiItemFriend().subtypeCardFriend
                    i.itemOffset = AppConst.GridPadding1
                    i.setBoolean(true, "is_chat_item")
                    // Only items with user_id get chat set, and the grid click handler selects
                    // nothing else.
                    if ((i as DataResultDynamic).int("user_id") != null) i.setBoolean(true, "chat")
                }
            }

            return@setCustomGetListFunction list
        }
        // Selection is limited to admins and to items flagged chat; the item switches to the strip
        // subtype with no offset before being added.
        listView.addOnDataClick<DataItemDynamic>(getCoreUiItemFriend().subtypeCardFriend) {view, pos, data ->
            if (isAdmin && data.bool("chat") == true) {
                data.subtype = SubtypeItemSelectedAccountDynamic
                data.itemOffset = 0
                selectedAccounts.add(data)
                listView.reloadAdapter()
                checkLayout()

                listViewSelected.scrollToBottom(true)
            }
        }

        editorName.id = 3
        // Prefills the current channel title, or an empty string for a new channel.
        editorName.setText(dataChannel?.getString(null, "channel_member", "channel", "title") ?: "")
        linear.addView(editorName, LPL.create(AppConst.HeightEditor).margins(RealSizes.d16, RealSizes.d10, RealSizes.d16).get())

        listViewSelected.id = 1
        listViewSelected.setHorizontal(true)
        linear.addView(listViewSelected, LPL.create(UIItemSelectedAccount.height).marginTop(RealSizes.d10).get())

        editor.id = 2
        linear.addView(editor, LPL.create(AppConst.HeightEditor).margins(RealSizes.d16, RealSizes.d10, RealSizes.d16).get())

        linear.addView(listView, LPL.create().get())

        checkLayout()

        // For an existing channel, the member result clears the waiting flag, fills both lists,
        // then loads grid data; a new channel loads the grid at once.
        if (channelId != null) setRequest(RequestChannelMemberListById, Request.Args(channelId)) {
            isWaitingMembersData = false
            setupMembers(it)
            setListViewData()
        }.setShowCacheUntilProgress(true)
        else setListViewData()
    }

    /**
     * Worked cases: a new channel with one selection hides the name field, since the check icon
     * then opens a direct chat; two selections show it. A non-admin gets a disabled name field, no
     * strip and no search field.
     */
    private fun checkLayout() {
        if (selectedAccounts.isNotEmpty()) {
            if (selectedAccounts.size == 1 && channelId == null) {
                editorName.visibility = View.GONE
            } else {
                editorName.visibility = View.VISIBLE
                editorName.isEnabled = isAdmin
            }
            if (isAdmin) {
                listViewSelected.visibility = View.VISIBLE

                val list = ArrayList<Any>()
                list.add(HorizontalSpaceData(RealSizes.d16))
                list.addAll(selectedAccounts)
                list.add(HorizontalSpaceData(RealSizes.d16))
                listViewSelected.setAdapter(list)
            }
            else listViewSelected.visibility = View.GONE
        } else {
            if (channelId == null) editorName.visibility = View.GONE
            else editorName.visibility = View.VISIBLE
            editorName.isEnabled = isAdmin
            listViewSelected.visibility = View.GONE
        }

        if (isAdmin) editor.visibility = View.VISIBLE
        else editor.visibility = View.GONE
    }


    /**
     * Request payload for the friend search: a DataResultDynamic holding only the token under
     * name, serialized with toString.
     */
    private fun dataForFriendsSearch(): String {
        return DataResultDynamic().apply { setString(token, "name") }.toString()
    }

    /**
     * Acts only while blockBack is set; it needs a non-blank name and at least one selected
     * account, and silent suppresses the toasts.
     */
    private fun saveChat(silent: Boolean = false) {
        if (blockBack) {
            if (editorName.text.toString().isBlank()) {
                if (!silent) ShortcutBaseT.show("chat_required_name".str)
            }
            else if (selectedAccounts.size > 0) sendChatSettings(silent)
            else if (!silent) ShortcutBaseT.show("chat_required_users".str)
        }
    }

    private fun search(str: String) {
        debounceHandler.set(handler, str) {
            token = it
            setListViewData()
        }
    }

    private fun sendChatSettings(silent: Boolean = false) {
        // Evicts the cached channel image so a changed channel is drawn afresh.
        if (channelId != null) ImageLoader.removeBitmapFromMemCache("channel_$channelId")

        val members = selectedAccounts.mapNotNull { it.int("id") }.toTypedArray()
        val admins = memberAccounts.mapNotNull { it.int("id") }.toTypedArray()
        val name = editorName.text.toString().trim()

        // Treated as unchanged when the title matches and the id lists hold the same ids in any
        // order. For example, [4, 7] against [7, 4] is unchanged, [4, 7] against [5, 6] is not. If
        // unchanged, the screen just closes without a request.
        if (dataChannel?.string("channel_member", "channel", "title") == name &&
             members.sortedArray().contentEquals(admins.sortedArray())) {
            // A silent call with nothing changed does nothing at all.
            if (!silent) {
                handler?.postDelayed({
                    blockBack = false
                    EventsUtils.Event(Events.requestBack)
                }, 10)
            }
        }
        else {
            val r = RequestChannelCreate.Args(members, name, channelId, admins)
            // A silent save sends without progress and leaves blockBack as it was.
            if (silent) RequestChannelCreate.Send(*r)
            else RequestChannelCreate.showProgress(r) {
                // Stores the new title locally, so a later comparison in this method sees it as
                // unchanged.
                dataChannel?.setString(name, "channel_member", "channel", "title")
                blockBack = false
                EventsUtils.Event(Events.requestBack)
            }
        }
    }

    /**
     * An admin with a search token gets a server-side friend search on client builds, or a
     * case-insensitive substring filter over loaded data otherwise; with no token it loads staff
     * or friends. A non-admin sees the members as a read-only, disabled grid.
     */
    private fun setListViewData() {
        if (isAdmin) {
            if (!token.isNullOrBlank()) {
                listView.isEnabled = true

                if (AppType.getCurrent().isClient()) listView.setData(
                    getApi().userApi.friendsSearch,
                    dataForFriendsSearch()
                )
                else listView.setFilter { _, data ->
                    data.toString().contains(token ?: "", true)
                }
            }
            else {
                listView.isEnabled = true

                if (!AppType.getCurrent().isClient()) {
                    listView.setFilter(null)
                    listView.setData(getApi().companyApi.getStaff)
                }
                else {
                    listView.setData(getApi().socialApi.getFriends)
                    // Clearing the friend search memory cache means the next search starts without
                    // earlier results.
                    getApi().userApi.friendsSearch.clearMemoryCache()
                }
            }
        } else {
            listView.isEnabled = false
            listView.resetData()
            if (!AppType.getCurrent().isClient()) listView.setFilter(null)

            for (i in memberAccounts) {
                i.subtype = getCoreUiItemFriend().subtypeCardFriend
                i.itemOffset = AppConst.GridPadding1
                i.setBoolean(true, "is_chat_item")
            }
            listView.setAdapter(memberAccounts)
        }
    }

    /**
     * Each member, except the current profile, is added to both lists, so an untouched screen
     * compares as unchanged in sendChatSettings.
     */
    private fun setupMembers(result: DataResultDynamic) {
        memberAccounts.clear()
        selectedAccounts.clear()

        result.itterate("items") { item, itt ->
            val user = item.getItem("id", null, "user")
            val userId = user?.int("id")
            if (user != null && userId != null && userId != getRequestProfile().getCacheData()?.id) {
                user.subtype = SubtypeItemSelectedAccountDynamic
                memberAccounts.add(user)
                selectedAccounts.add(user)
            }
            return@itterate false
        }

        checkLayout()
    }

    /**
     * Admins only. Cases: a new channel with exactly one selection opens a one-to-one messenger
     * with that user; a new channel with none, or an existing channel with none, shows the users
     * toast; an existing channel with one, or any channel with two or more, goes on to the name
     * check and then saves.
     */
    override fun getIcons(): ArrayList<DataShellIcon>? {
        return if (!isAdmin) null
            else arrayListOf(DataShellIcon(R.drawable.ic_check_white_24dp) {
                if (selectedAccounts.size == 1 && channelId == null) {
                    selectedAccounts.getOrNull(0)?.let {
                        val id = it.int("id") ?: return@let
                        val title = FioHelper.getFio(it.string("name"), it.string("surname"))
                        toContent(UIScreenUserMessenger(context, id, null, title))
                    }
                }
                else if (selectedAccounts.size <= 1 && (channelId == null || selectedAccounts.size <= 0)) {
                    ShortcutBaseT.show("chat_required_users".str)
                }
                else if (editorName.text.toString().isBlank()) {
                    ShortcutBaseT.show("chat_required_name".str)
                }
                else sendChatSettings()
            })
    }

    override fun getInAppUrl(): String = if (channelId != null) "/sim/channel/$channelId/edit" else "/sim/channel/new"

    override fun getTitle(): CharSequence = (if (channelId == null) "chat_add" else "chat").str

    override fun onStart() {}
    /**
     * Leaving the screen in the background saves silently if changes are pending.
     */
    override fun onStop() { saveChat(true) }
    override fun onPause() {}
    override fun onResume() {}
    override fun onDestroy() {}

    private var backPressCounter = 0
    /**
     * Press 1 tries to save and, if still blocked, schedules a counter reset after 3 seconds;
     * press 2 is blocked; press 3 within that window returns false and lets back through. Once
     * blockBack is cleared, any press goes through.
     */
    override fun isBlockBack(): Boolean {
        backPressCounter++
        if (backPressCounter == 1) {
            saveChat()
            if (blockBack) launch {
                delay(3000)
                backPressCounter = 0
            }
        }
        return backPressCounter <= 2 && blockBack
    }

    companion object {
        /**
         * Subtype key that makes an item render as a strip entry rather than a friend card.
         */
        const val SubtypeItemSelectedAccountDynamic = "UIScreenChannelSettingsSubtypeItemSelectedAccountDynamic"

        init {
            // Registers the strip and spacer renderers once, when the class is first loaded.
            ListVisualizer.Register(SubtypeItemSelectedAccountDynamic) {
                UIItemSelectedAccountDynamic(it)
            }
            ListVisualizer.Register(HorizontalSpaceData::class.java) {
                UIItemHorizontalSpace(it)
            }
        }
    }


    override fun canNavigateToInAppUrl(): Boolean = false
}
