/*
 * Shows the user's phone contacts as invite or registration cards in a three-column list, below a
 * header view and a search bar. Text typed into the search editor switches the list to the search
 * request after a short delay. The contacts permission is checked when the screen attaches and
 * when the activity starts, and each result rebuilds the list through setupList. While the list
 * scrolls, the search frame, which sits outside the list, follows a spacer row so it looks pinned.
 * A share icon appears in the shell once the user's profile gives a sharing link.
 */
package com.session.partner_registration

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.session.core.AppConst
import com.session.core.runUrl
import com.session.core.activity.PermissionCheckResult
import com.session.core.api.getRequestProfile
import com.session.core.components.setRequest
import com.session.core.data.DataItemNoDataFix
import com.session.core.data.DataResultContacts
import com.session.core.dialog.DialogMessage
import com.session.core.drawable.BitmapPaintGetterView
import com.session.core.extensions.Args
import com.session.core.extensions.addTextWatcher
import com.session.core.extensions.click
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.getStr
import com.session.core.extensions.invisible
import com.session.core.extensions.isAttachedToWindowSafe
import com.session.core.extensions.sendAsync
import com.session.core.extensions.visible
import com.session.core.interfaces.getApi
import com.session.core.interfaces.getCoreUiItemFriend
import com.session.core.interfaces.IInviteHelper
import com.session.core.ui.UIEditor
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.ComponentActivityHandler
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.CoreStarter
import com.session.core.utils.Language
import com.session.core.utils.PermissionHelper
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.modules.Helpers
import com.garraria.parser.ParserUtils
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.Request
import com.garraria.updater.int
import com.garraria.updater.string

import kotlinx.coroutines.launch

@SuppressLint("ViewConstructor")
class UIScreenRegisterOrInvitePartnerNew(context: Context) : BaseScreen(context) {
    /**
     * Sizes shared by every instance; the two heights also size the empty-state rows built in
     * setupList.
     */
    companion object {
        internal var heightInviteOrRegisterConst: Int   =  RealSizes.d250
        /**
         * Forces the spacer row's height in its onMeasure; it can only be changed inside this
         * class.
         */
        internal var heightSearchConst:     Int         =  RealSizes.d75
            private set
        /**
         * Height of the search frame laid over the top of the screen.
         */
        private var heightSearchFrameConst:     Int     =  RealSizes.d55

        private val searchIconSize              =       RealSizes.d22
        private val searchIconPadding           =       RealSizes.d5
        private val cleanIconPadding            =       RealSizes.d3
    }

    /**
     * True only after a permanent denial; the list then shows a settings prompt instead of
     * contacts.
     */
    private var blockedPermission: Boolean = false
    /**
     * Null while the editor holds two or fewer characters; for example "ab" gives null and "abc"
     * gives "abc".
     */
    private var query: String? = null

    /**
     * Built by checkProfileForSharingIcon; while it is null, getIcons returns no icon.
     */
    private var sharingText: String? = null

    private val listView: UISessionRequestRecycle
    private val headerView: UIViewRegPartnerInvite

    private val spaceView: RelativeLayout
    private val editorSearch: UIEditor
    /**
     * These are assigned later in init; the text watcher that uses them only runs when text
     * changes, which happens after init.
     */
    private lateinit var runnableSearch: Runnable
    private lateinit var iconSearch: BitmapPaintGetterView
    private lateinit var iconClean: BitmapPaintGetterView
    @SuppressLint("SetTextI18n")
    private val frameSearch: RelativeLayout


    init {
        listView =
            getUIRecycle()
        listView.setGrid(3)

        headerView = UIViewRegPartnerInvite(context)

        // Spacer row that marks itself as a header and reserves room in the list where the search
        // frame is drawn over it.
        spaceView = (object : RelativeLayout(context), IListRequest.HeaderAware{
            override fun isHeader() = true

            override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                // Ignores the parent's height spec, so the row is always heightSearchConst tall.
                super.onMeasure(widthMeasureSpec, heightSearchConst.getMeasureSpec())
            }

            init {
                setBackgroundColor( Color.WHITE)

                val hint = TextView(context).apply{
                    Paints.SetText(this, "OpenSans-Regular.ttf", 11, 0xFF999999.toInt())
                    text = getStr("invite_contact_search_hint")
                    setSingleLine()
                }
                // Pins the hint to the bottom of the spacer, under the search frame.
                addView(hint, LPR.createMW().bottom().margins(RealSizes.d20, 0, RealSizes.d20).get())
            }
        })

        editorSearch =
            UIEditor(context).apply {
                setupTheme(UIEditor.Theme.BLACK)
                setHint(getStr("search"))
                addTextWatcher {
                    val text = it.toString().takeIf { it.length > 2 }
                    // Acts only when the effective query changes, so typing "a" and then "ab" does
                    // not reload the list.
                    if (query != text) {
                        query = text
                        if (query == null) {
                            iconSearch.visible()
                            iconClean.invisible()
                        } else {
                            iconSearch.invisible()
                            iconClean.visible()
                        }
                        // Debounces the search: each change cancels the pending run, so typing
                        // "abc" and then "abcd" within 800 ms runs one search. Clearing the query
                        // reloads at once.
                        removeCallbacks(runnableSearch)
                        postDelayed(runnableSearch, if (query == null) 0L else 800L)
                    }
                }
                setNextAction()
            }

        runnableSearch = Runnable { setupList() }

        iconSearch = BitmapPaintGetterView(context).apply{
            setPadding(searchIconPadding, searchIconPadding, searchIconPadding, searchIconPadding)
            getter.setResource("ic_search_white_svg", searchIconSize, 0xFF999999.toInt())
        }

        iconClean = BitmapPaintGetterView(context).apply{
            setPadding(cleanIconPadding, cleanIconPadding, cleanIconPadding, cleanIconPadding)
            getter.setResource("R.drawable.ic_close_white_24dp", searchIconSize, 0xFF999999.toInt())
            click { cleanQuery() }
            invisible()
        }

        frameSearch = RelativeLayout(context).apply {
            setBackgroundColor(Color.WHITE)
            addView(editorSearch, LPR.createMW().margins(RealSizes.d20, RealSizes.d10, RealSizes.d20).get())
            // The icon box is the icon size plus padding on both sides, and the top margin
            // subtracts the padding so the glyph lines up at d22. Both icons share one spot, and
            // the watcher keeps only one of them visible.
            addView(iconSearch, LPR.create(searchIconSize + searchIconPadding * 2,
                searchIconSize + searchIconPadding * 2).right().margins(0, RealSizes.d22 - searchIconPadding, RealSizes.d24).get())
            addView(iconClean, LPR.create(searchIconSize + searchIconPadding * 2,
                searchIconSize + searchIconPadding * 2).right().margins(0, RealSizes.d22 - searchIconPadding, RealSizes.d24).get())
        }

        // Every scroll step moves the search frame with the spacer.
        listView.recycleView.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                setupSearchLayout()
            }
        })

        // A contact that is already connected opens a dialog linking to that user's profile. Any
        // other contact with an id goes to the invite helper.
        listView.addOnDataClick<DataResultDynamic.DataItemDynamic>(getCoreUiItemFriend().subtypeCardFriendPhBook) { view, holder, data ->
            val id = data.int("connected_user", "id")
            if (id != null){
                DialogMessage.show(context, "",
                    getStr("invite_select_invitation_in_sessia_alert"),
                    true,
                    getStr("invite_select_invitation_go_to_profile")){
                    runUrl("/user/$id")
                }.setImageResource("baba_all_good_spots_bkgr")
            }else{
                val userId = data.int("id")?.toInt();
                if (userId != null){
                    // If no invite helper is registered, the click does nothing.
                    val provider = Helpers.get(IInviteHelper::class.java) ?: return@addOnDataClick
                    val json = data.toString()
                    // Parse the contact from the item's JSON; null when parsing fails
                    val contact = try {
                        // Keeps the new instance only when ParseText reports success; a null
                        // contact is still passed to perform.
                        DataResultContacts.DataContact::class.java.newInstance().takeIf {
                            ParserUtils.JSONParser.ParseText(it, json)
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        null
                    }
                    provider.perform(context, userId, contact)
                }
            }
        }

        // Added to the screen rather than to the list, so it draws on top of the rows and moves
        // only through translationY.
        addView(frameSearch, LPR.create(heightSearchFrameConst).get())

        setRequest(getApi().dictionaryApi.requestCountries,
                Request.Args(Language.code())) {
            // When the countries request returns, the header view is set up.
            headerView.setupDefault()
        }.setShowCacheUntilProgress(true)

        // Checks again each time the activity starts, for example after the user returns from the
        // app settings.
        addComponent( object : ComponentActivityHandler(){
            override fun onActivityStart() {
                checkPermission()
            }
        })

        checkProfileForSharingIcon()
    }

    /**
     * Rebuilds the list on every path. Only a permanent denial sets blockedPermission; any other
     * result loads the contacts request.
     */
    private fun checkPermission(){
        if (!PermissionHelper.hasPermission(Manifest.permission.READ_CONTACTS)){
            PermissionHelper.checkPermissionResult(context, Manifest.permission.READ_CONTACTS) {
                blockedPermission = it == PermissionCheckResult.DeniedPermanently
                setupList()
            }
        }else{
            blockedPermission = false
            setupList()
        }
    }

    private fun checkProfileForSharingIcon() {
        // Joins the text and the link with a space, so text "Join" and link "L" give "Join L".
        // With no link, the result is null whatever the text.
        fun DataResultDynamic.getLink(){
            val sharingLink = string("sharing_link")
            sharingText =  if (sharingLink == null){
                null
            }else{
                val text = string("sharing_text")
                if (text.isNullOrBlank()) sharingLink else "$text $sharingLink"
            }
        }

        // Without a cached current user id, no share icon is set up.
        val userId = getRequestProfile().cacheData?.id ?: return
        val getProfile = getApi().userApi.profile
        val cacheProfile = getProfile.getCacheData(userId)
        // On a cache miss, loads the profile asynchronously, then asks the nav shell to rebuild
        // its icons so getIcons is read again. On a hit, sharingText is set right away.
        if (cacheProfile == null){
            launch {
                val responseProfile = getProfile.sendAsync(userId).await()
                val response = responseProfile.data ?: return@launch
                response.getLink()
                val navShell = searchNavShell()
                navShell?.setupIcons()
            }
        }else{
            cacheProfile.getLink()
        }
    }

    override fun getTitle(): CharSequence = getStr("invite_user_title")
    override fun getInAppUrl() = "/invite/partner"
    /**
     * The share action reads sharingText when the icon is clicked.
     */
    override fun getIcons() = if (sharingText == null) null else arrayListOf(DataShellIcon("ic_post_share_svg"){
        CoreStarter.Share(context, null, sharingText!!)
    }.apply {
        iconSize = RealSizes.d24
        svgColor = Color.WHITE
    })



    /**
     * Clearing fires the text watcher, which swaps the icons back and reloads the plain list
     * immediately.
     */
    private fun cleanQuery() {
        editorSearch.setText("")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        checkPermission()
    }

    /**
     * Lines the frame up with the spacer again after every layout pass.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        setupSearchLayout()
    }

    /**
     * Uses the search request while a query is set and the plain contacts request otherwise. The
     * custom list always starts with the header and spacer rows, followed by the denied prompt,
     * the no-contacts row or the contact cards.
     */
    private fun setupList() {
        val simpleRequest = if (query == null) getApi().contactsApi.getContactsV2
            else getApi().contactsApi.getContactsV2Search
        // Args are spread into every request call below; with no query, EmptyArgs is used.
        val args = query?.let { Args(it) } ?: Request.EmptyArgs

        listView.setCustomGetListFunction{_, _ ->
            ArrayList<Any>().also {
                it.add(headerView)
                it.add(spaceView)
                if (blockedPermission){
                    it.add(DataItemNoDataFix(getStr("contacts_access_denied_popup_message"),
                        false,
                        heightInviteOrRegisterConst + heightSearchConst,
                        getStr("settings")){
                        CoreStarter.AppDetails(context)
                    })
                }else{
                    val data = simpleRequest.getList(*args)
                    // An empty list that has a cache means a finished request with no results, so
                    // the no-contacts row is shown. An empty list without a cache leaves only the
                    // header and spacer.
                    if(data.isEmpty() && simpleRequest.hasCache(*args)){
                        it.add(DataItemNoDataFix(getStr("no_contacts"), false,
                            heightInviteOrRegisterConst + heightSearchConst))
                        return@setCustomGetListFunction it
                    }
                    data
                        .filterIsInstance<DataResultDynamic.DataItemDynamic>()
                        .onEach {
                            // Re-types each item as a phone-book card, so the click handler
                            // registered in init matches it.
                            it.subtype = getCoreUiItemFriend().subtypeCardFriendPhBook
                            it.setItemOffset(AppConst.GridPadding1)
                            it.setBoolean(true, "no_icons")
                        }
                        .also(it::addAll)
                }

            }
        }
        // Binds the list to the same request and args that the custom list function reads.
        listView.setData(simpleRequest, *args)
    }

    private fun setupSearchLayout() {
        // Follows the spacer's top inside the list, but never goes above 0. For example, a top of
        // 250 puts the frame at 250, and a top of -40 keeps it at 0. A detached spacer also gives
        // 0.
        val translation = if (spaceView.isAttachedToWindowSafe()){
            spaceView.top.coerceAtLeast(0).toFloat()
        }else 0f
        frameSearch.translationY = translation
    }

    override fun handle(trigger: Int, data: Any?) {
        super.handle(trigger, data)
        // Refreshes the list when the contacts request reports success.
        if (getApi().contactsApi.requestContacts.hasOKEvent(trigger)){
            listView.requestUpdate()
        }
    }


}
