/*
 * Shows the signed-in user's own profile as a collapsing header above a row of tabbed pages. The
 * constructor builds a dynamic header manager, attaches a profile header drawer, gradient and
 * title drawers, and tap regions over the header. On attach, the drawer gets the cached profile,
 * the tabs are built from cached data and a fresh profile request is sent. When that request
 * succeeds, handle rebuilds the tabs and the sharing text, which getIcons turns into a share icon.
 * Back presses and repeat taps on the same shell tab return to the default page.
 */
package com.session.profile.my

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import com.session.core.AppConstKt
import com.session.core.AppType
import com.session.core.Urls
import com.session.core.api.requestProfile
import com.session.core.extensions.displayWidth
import com.session.core.extensions.getStr
import com.session.core.interfaces.DataDynamicHeaderPage
import com.session.core.interfaces.DynamicHeaderManagerSettings
import com.session.core.interfaces.DynamicHeaderManagerTabsStyle
import com.session.core.interfaces.HeaderManagerReattachAlgorithm
import com.session.core.interfaces.HeaderManagerTitle
import com.session.core.interfaces.IDynamicHeaderManager
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.addGradientBackgroundDrawer
import com.session.core.interfaces.addTitleDrawer
import com.session.core.interfaces.api
import com.session.core.interfaces.setupDynamicHeader
import com.session.core.ui.UIShell
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenOnKeyBack
import com.session.core.ui.shell.nav.IScreenSameTabClick
import com.session.core.ui.shell.nav.TopLayout
import com.session.core.ui.shell.nav.getOffset
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.CoreStarter
import com.session.core.utils.FormatHelper
import com.session.core.utils.RoleHelper
import com.session.core.utils.Tags
import com.session.core.runUrl
import com.garraria.Display
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.modules.Helpers
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.string

class UIScreenProfileMy (context: Context) : BaseScreen(context), IScreenOnKeyBack,IScreenSameTabClick {
    /**
     * Set by resetPages from the cached profile response; while it is null, getIcons returns no
     * icons.
     */
    private var sharingText: String? = null
    /**
     * Read from the cached profile on each use, so a profile cached after construction is seen.
     */
    private val userId get() = requestProfile.cacheData?.id
    /**
     * Its cache is keyed by user id: resetPages reads it with the cached profile id and
     * onAttachedToWindow and handle send it with userId.
     */
    private val request = api.userApi.profile
    private val manager: IDynamicHeaderManager
    private val drawer: ProfileHeaderDrawer
    /**
     * Tabs whose in-app URL is in this list hide the share icon; getIcons checks the current page
     * view's URL against it.
     */
    private val excludeUrlsForShare =
        arrayOf("/post", "/communities", "/notifications", "/friends")

    override fun getInAppUrl(): String
        = "/profile/my"

    override fun getTitle(): CharSequence
        = ""

    /**
     * Header heights exposed as JVM fields: the collapsed height is the top panel offset plus the
     * tab strip height, and the expanded height is the same offset plus d140.
     */
    companion object {
        @JvmField
        val heightTop = getOffset(TopLayout.Panel)
        @JvmField
        val heightHeaderMinPlus = DynamicHeaderManagerTabsStyle.defaultTabsHeight
        @JvmField
        val heightHeaderMaxPlus = RealSizes.d140
        @JvmField
        val heightHeaderMin =
            heightTop + heightHeaderMinPlus
        @JvmField
        val heightHeaderMax =
            heightTop + heightHeaderMaxPlus
    }

    init {
        // The header collapses from heightHeaderMax down to heightHeaderMin, shows no title, and
        // draws its tabs with a semibold 14 paint and purple for the selected name and selection
        // mark.
        manager = setupDynamicHeader(
            this,
            heightHeaderMin,
            heightHeaderMax,
            DynamicHeaderManagerSettings(
                0.65f,
                HeaderManagerTitle.Empty,
                HeaderManagerReattachAlgorithm.SetDefaultForTabMovement,
                DynamicHeaderManagerTabsStyle(
                    namePaint = Paints.GetPaint("OpenSans-SemiBold.ttf", 14, Color.BLACK),
                    nameSelectedColor = 0xFF613BFE.toInt(),
                    prefixColor = 0xFF999999.toInt(),
                    selectionColor = 0xFF613BFE.toInt(),
                    tabPadding = RealSizes.d12
                )
            )
        )
        // Must be created before the tap regions below, since both rectangles use
        // drawer.imageRight as a boundary.
        drawer = ProfileHeaderDrawer(manager)
        setBackgroundColor(0xFFF5FAFF.toInt())
        // The image padding is the whole top inset scaled by kScroll; for example, with kScroll
        // 0.5 it is half of topPadding plus panel height plus roundScreenConst.
        addGradientBackgroundDrawer(manager, imagePaddingCalculator = {setting ->
            (Display.topPadding + UIShell.panelHeight + AppConstKt.roundScreenConst) * setting.kScroll
        })
        manager.addDrawer(drawer)
        addTitleDrawer(manager)
        // Tapping the avatar area switches to the company or info tab
        manager.addClickOnFullListener(
            Rect(
                0,
                heightTop,
                drawer.imageRight,
                heightHeaderMax - heightHeaderMinPlus
            ),
            {
                // Non-client apps jump to the company tab and client apps to the info tab,
                // matching which of these tabs resetPages adds.
                val newPageUrl =
                    if (!AppType.current.isClient()) "/user/company" else "/user/info"
                // Before resetPages has assigned pages, this null-safe call yields null and the
                // tap does nothing.
                val newPageIndex =
                    manager.pages?.indexOfFirst { page -> page.url == newPageUrl }
                if (newPageIndex != null)
                    manager.setPage(newPageIndex, false)
            }
        )
        // Client apps only: the band right of the avatar, from imageRight to the display width and
        // down to the top of the tab strip, opens the status screen.
        if (AppType.current.isClient())
            manager.addClickOnFullListener(
                Rect(
                    drawer.imageRight,
                    heightTop,
                    displayWidth,
                    heightHeaderMax - heightHeaderMinPlus
                ),
                { runUrl("/profile/status") }
            )

        // Target of isBlockBack and onSameTabClicked; in both tab layouts built by resetPages,
        // index 0 is the feed page.
        manager.defaultPage = 0
        manager.onPageChanged = { _ -> }
        // The overlay is pushed down by the tab strip height and returned as is; a null overlay is
        // passed through untouched.
        manager.onHelpOverlayCreate = { pageIndex, overlay ->
            if (overlay != null) {
                overlay.topOffset =
                    heightHeaderMinPlus
                // Posted to the view's queue so the check runs after this callback returns; if the
                // shell then shows a help overlay, the header is collapsed to its minimum.
                postDelayed({
                    val shell = this.searchNavShell()
                    if (shell?.hasHelpOverlay() == true)
                        manager.scrollToMinState(true)
                }, 1)
            }
            overlay
        }
    }

    private fun formatCounter(counter: Int) = FormatHelper.formatCounter(counter)

    /**
     * Rebuilds the whole tab list from cached data only, so it can run before the request returns
     * and again after. Sharing text example: link L and text Hi give "Hi L"; a blank or missing
     * text gives "L"; a missing link gives null.
     */
    private fun resetPages() {
        val profile = requestProfile.cacheData
        // The cast targets a nullable type, so an empty cache gives null and every counter below
        // is left off.
        val techData = request.getCacheData(profile?.id) as DataResultDynamic?
        sharingText = techData?.string("sharing_link")?.let { ln ->
            techData.string("sharing_text")?.let { txt ->
                if (txt.isBlank()) null
                else "$txt $ln"
            } ?: ln
        }
        // Business apps get the company-oriented tab set and client apps the personal set; both
        // end with the info tab.
        val useCompanyInfo = !AppType.current.isClient()
        val posts = ArrayList<DataDynamicHeaderPage>()
        val helperCounters = Helpers.get(ICountersHelper::class.java)
        if (useCompanyInfo) {
            posts.add(
                DataDynamicHeaderPage(
                    "/post",
                    getStr("feed")
                )
            )
            // The communities tab appears only for these two app types and only when either tag is
            // on.
            if ((AppType.EVOTOR.isCurrent || AppType.SESSIA.isCurrent) &&
                (Tags.TAG_MLM_MENU.get() || Tags.TAG_SHOW_COMMUNITY_TAB.get())
            )
                posts.add(
                    DataDynamicHeaderPage(
                        "/communities",
                        getStr("screen_communities_title")
                    )
                )
            // The company posts tab is added only when the cached profile has a company id.
            profile?.company_id?.let { cid ->
                posts.add(
                    DataDynamicHeaderPage(
                        "/posts/company/$cid",
                        getStr("user_profile_posts_and_checks")
                    )
                )
            }
            if (Tags.TAG_SHOW_CALENDAR_TAB.get())
                posts.add(
                    DataDynamicHeaderPage(
                        "/calendar",
                        getStr("calendar")
                    )
                )
            // The clients tab is always present; its counter is counts.clients from the cached
            // response, formatted, or none when there is no cache.
            posts.add(
                DataDynamicHeaderPage(
                    "/clients",
                    getStr("clients"),
                    techData?.getInteger(null, "counts", "clients")?.let { formatCounter(it) }
                )
            )
            // Reports are shown to cashiers unless the store is hidden by tag.
            if (!Tags.TAG_HIDE_STORE.get() && RoleHelper.isCashierRole())
                posts.add(
                    DataDynamicHeaderPage(
                        "/report",
                        getStr("reports")
                    )
                )
            posts.add(
                DataDynamicHeaderPage(
                    "/user/company",
                    getStr("business_menu_company_icon_title")
                )
            )
            // Admins also get the staff tab, with the staff count and a badge read from the staff
            // request counter storage.
            if (RoleHelper.isAdminRole)
                posts.add(
                    DataDynamicHeaderPage(
                        "/staff",
                        getStr("business_menu_staff_icon_title"),
                        techData?.getInteger(null, "counts", "staff_count")?.let { formatCounter(it) },
                        newCounterStorageId = helperCounters?.getCounterStorageId("staff_request_count")
                    )
                )
        } else {
            posts.add(
                DataDynamicHeaderPage(
                    "/post",
                    getStr("feed"),
                    newCounterStorageId = helperCounters?.getCounterStorageId("feed_posts_count")
                )
            )
            if ((AppType.EVOTOR.isCurrent || AppType.SESSIA.isCurrent) &&
                (Tags.TAG_MLM_MENU.get() || Tags.TAG_SHOW_COMMUNITY_TAB.get())
            )
                posts.add(
                    DataDynamicHeaderPage(
                        "/communities",
                        getStr("screen_communities_title")
                    )
                )
            // userId is read from the cached profile at this moment.
            posts.add(
                DataDynamicHeaderPage(
                    "/posts/user/$userId",
                    getStr("user_profile_posts_and_checks"),
                    newCounterStorageId = helperCounters?.getCounterStorageId("user_posts_count")
                )
            )
            // In client apps the reports tab depends on the MLM menu tag instead of a role.
            if (Tags.TAG_MLM_MENU.get())
                posts.add(
                    DataDynamicHeaderPage(
                        "/report",
                        getStr("reports")
                    )
                )
            if (Tags.TAG_SHOW_CALENDAR_TAB.get() || Tags.TAG_MLM_MENU.get())
                posts.add(
                    DataDynamicHeaderPage(
                        "/calendar",
                        getStr("calendar"),
                        newCounterStorageId = helperCounters?.getCounterStorageId("calendar_count")
                    )
                )
            // The friends, subscriptions and subscribers tabs are each added only when their URL
            // pattern can be run.
            if (Urls.canRunPattern("/friends"))
                posts.add(
                    DataDynamicHeaderPage(
                        "/friends",
                        getStr("friends"),
                        techData?.getInteger(null, "counts", "friends")?.let { formatCounter(it) },
                        newCounterStorageId = helperCounters?.getCounterStorageId("friends_summary_count")
                    )
                )
            if (Urls.canRunPattern("/subscribes"))
                posts.add(
                    DataDynamicHeaderPage(
                        "/subscribes",
                        getStr("user_profile_subscribes"),
                        techData?.getInteger(null, "counts", "subscribes")?.let { formatCounter(it) },
                        newCounterStorageId = helperCounters?.getCounterStorageId("subscriptions_count")
                    )
                )
            if (Urls.canRunPattern("/subscribers"))
                posts.add(
                    DataDynamicHeaderPage(
                        "/subscribers",
                        getStr("user_profile_subscribers"),
                        techData?.getInteger(null, "counts", "subscribers")?.let { formatCounter(it) },
                        newCounterStorageId = helperCounters?.getCounterStorageId("subscribers_count")
                    )
                )
            if (Tags.TAG_MLM_MENU.get() && Tags.TAG_MLM_PRIVILEGE.get())
                posts.add(
                    DataDynamicHeaderPage(
                        "/mlm_privilege",
                        getStr("mlm_privilege")
                    )
                )
            posts.add(
                DataDynamicHeaderPage(
                    "/rating/sessia",
                    getStr("rating"),
                    newCounterStorageId = helperCounters?.getCounterStorageId("rating_count")
                )
            )
            if (Urls.canRunPattern("/notifications"))
                posts.add(
                    DataDynamicHeaderPage(
                        "/notifications",
                        getStr("icon_menu_notifications"),
                        newCounterStorageId = helperCounters?.getCounterStorageId("notifications_count")
                    )
                )
        }
        // Always the last tab in both sets; the avatar tap in client apps looks it up by this URL.
        posts.add(
            DataDynamicHeaderPage(
                "/user/info",
                getStr("user_profile_info")
            )
        )
        // Assigning replaces the entire tab list, so each call discards the tabs built by the
        // previous one.
        manager.pages = posts
    }

    override fun getScreenTopLayout() =
        TopLayout.Top

    /**
     * Returns the share icon only when sharing text exists and the current tab is not excluded;
     * with no current page view the URL is null, the lookup fails and the icon is shown.
     */
    override fun getIcons(): ArrayList<DataShellIcon>? {
        val text = sharingText ?: return null
        val currentPage = manager.currentPageView?.getInAppUrl()
        if (excludeUrlsForShare.contains(currentPage)) return null
        return arrayListOf(
            DataShellIcon(
                "ic_post_share_svg",
                {
                    // Shares the text captured when the icon was built, not a later value of
                    // sharingText.
                    CoreStarter.Share(context, null, text)
                }
            ).apply {
                iconSize = RealSizes.d24
                svgColor = Color.WHITE
            }
        )
    }

    /**
     * A first back press away from the default tab switches to it and consumes the event; on the
     * default tab the press is let through.
     */
    override fun isBlockBack(): Boolean {
        return if (manager.currentPage != manager.defaultPage) {
            manager.setPage(manager.defaultPage, true)
            true
        } else
            false
    }

    /**
     * Order matters: the drawer and tabs first show cached data, then the request fetches fresh
     * data that arrives through handle.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        drawer.onAttach(requestProfile.cacheData)
        resetPages()
        request.Send(userId)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pairs with the drawer.onAttach call made on attach.
        drawer.onDetach()
    }

    override fun onSameTabClicked() {
        manager.setPage(manager.defaultPage, true)
    }

    /**
     * A successful profile response rebuilds the tabs; accepting one or all social requests
     * re-sends the profile request, so counters refresh through the first branch.
     */
    override fun handle(event: Int, data: Any?) {
        super.handle(event, data)
        when {
            request.hasOKEvent(event) -> {
                resetPages()
            }

            api.socialApi.acceptRequest.hasOKEvent(event)
                    || api.socialApi.acceptAllRequests.hasOKEvent(event)
                -> {
                request.Send(userId)
            }
        }
    }
}
