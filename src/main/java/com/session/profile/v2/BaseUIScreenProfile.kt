/*
 * Builds a user profile screen with a collapsing dynamic header whose tabs lead to the user's
 * posts, optional reports, friends, subscriptions, subscribers, rating, optional QR and info
 * pages. The init block binds the request with setRequest so that every load calls resetPages.
 * resetPages picks the memory cache or the last kept profile data, fixes userId and rebuilds the
 * tab list only when a hash of the data changes. The same data goes to the header drawer through
 * setData, and the menu icon hands it to the user actions. Attaching to the window runs resetPages
 * again, and an OK add event from the social API reloads the profile with progress shown.
 */
package com.session.profile.v2

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import com.session.core.AppType
import com.session.core.Urls
import com.session.core.runUrl
import com.session.core.roundScreenConst
import com.session.core.api.SimpleRequestDynamic
import com.session.core.api.getRequestProfile
import com.session.core.components.setRequest
import com.session.core.dialog.DialogMessage
import com.session.core.extensions.getStr
import com.session.core.extensions.hideProgress
import com.session.core.extensions.sendAsync
import com.session.core.extensions.showProgress
import com.session.core.interfaces.DataDynamicHeaderPage
import com.session.core.interfaces.DynamicHeaderManagerSettings
import com.session.core.interfaces.DynamicHeaderManagerTabsStyle
import com.session.core.interfaces.HeaderManagerReattachAlgorithm
import com.session.core.interfaces.HeaderManagerTitle
import com.session.core.interfaces.IReportHelper
import com.session.core.interfaces.addGradientBackgroundDrawer
import com.session.core.interfaces.addTitleDrawer
import com.session.core.interfaces.api
import com.session.core.interfaces.setupDynamicHeader
import com.session.core.ui.UIShell
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.IconPlacement
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenOnKeyBack
import com.session.core.ui.shell.nav.IScreenSameTabClick
import com.session.core.ui.shell.nav.TopLayout
import com.session.core.ui.shell.nav.getOffset
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.FioHelper
import com.session.core.utils.FormatHelper
import com.session.core.utils.Tags
import com.garraria.ArgumentHasher
import com.garraria.Display
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.int
import com.garraria.updater.string
import kotlin.math.absoluteValue
import kotlinx.coroutines.launch

@SuppressLint("ViewConstructor")
open class BaseUIScreenProfile(
    context: Context,
    private val request: SimpleRequestDynamic,
    private val args: Array<Any>
) : BaseScreen(context), IScreenOnKeyBack, IScreenSameTabClick {
    companion object {
        @JvmField
        val heightTop = getOffset(TopLayout.Panel)
        @JvmField
        val heightHeaderMinPlus = DynamicHeaderManagerTabsStyle.defaultTabsHeight
        /**
         * Only client apps reserve RealSizes.d50 for the two header action buttons bound in init;
         * other app types add nothing to the expanded height.
         */
        @JvmField
        val heightButtons = if (AppType.current.isClient) {
            RealSizes.d50
        } else {
            0
        }
        @JvmField
        val heightHeaderMaxPlus = RealSizes.d140 + heightButtons
        @JvmField
        val heightHeaderMin = heightTop + heightHeaderMinPlus
        @JvmField
        val heightHeaderMax = heightTop + heightHeaderMaxPlus
    }

    /**
     * The last data applied by resetPages; null until a load or a memory cache provides it, and
     * read by the menu icon and the status click.
     */
    private var profileData: DataResultDynamic? = null
    private var uiRating: UIPanelRating? = null

    /**
     * The range is chosen on the absolute value but the sign is kept, e.g. 999 gives "999", 1500
     * gives getPrice(1.5, 1) plus "K", and -2500000 gives getPrice(-2.5, 1) plus "M".
     */
    private fun formatCounter(counter: Int): String {
        val counterAbs = counter.absoluteValue
        return if (counterAbs < 1000) {
            "$counter"
        } else if (counterAbs < 1000000) {
            FormatHelper.getPrice(counter / 1000.0, 1) + "K"
        } else {
            FormatHelper.getPrice(counter / 1000000.0, 1) + "M"
        }
    }

    private fun resetPages() {
        // Falls back to the previously kept profileData, so a cache miss does not wipe what is
        // already shown.
        val data = if (request.hasMemoryCacheData(*args)) {
            request.getCacheData(*args)
        } else {
            profileData
        }
        // userId is taken once from the first data's "id"; without it the method returns before
        // touching pages, and later data never replaces it.
        if (userId == null) {
            userId = data?.int("id") ?: return
        }
        profileData = data
        // The hash covers the MLM menu flag as well as the data, so toggling the flag also yields
        // a different tab set.
        val hash = ArgumentHasher.Get(Tags.TAG_MLM_MENU.get(), data)
        // Pages are rebuilt only when the profile data has changed
        if (lastHash != hash) {
            lastHash = hash
            drawer.setData(data)
            val pages = ArrayList<DataDynamicHeaderPage>()

            // With userId 42 and memberId "abc" this becomes "/posts/user/42?&memberId=abc".
            var userUrl = "/posts/user/" + userId + "?"
            if (memberId != null) {
                userUrl += "&memberId=" + memberId
            }
            pages.add(DataDynamicHeaderPage(userUrl, getStr("user_profile_posts_and_checks")))
            if (Tags.TAG_MLM_MENU.get()) {
                // Without data only the generic report list is offered; with data the account id
                // is used, defaulting to 0 when missing.
                if (data == null) {
                    pages.add(DataDynamicHeaderPage("/report", getStr("reports")))
                } else {
                    val url = "/report/${IReportHelper.ReportType.PROFILE.id}/" + data.getInteger(0, "account", "id")
                    pages.add(DataDynamicHeaderPage(url, getStr("reports")))
                }
            }
            //--> Друзья
            if (Urls.canRunPattern("/friends/%d")) {
                // A missing friends count passes null, so the tab has no counter prefix rather
                // than showing zero.
                pages.add(
                    DataDynamicHeaderPage(
                        "/friends/" + userId,
                        getStr("friends"),
                        data?.getInteger(null, "counts", "friends")?.let { formatCounter(it) })
                )
            }
            //--> Подписки
            if (Urls.canRunPattern("/subscribes/%d")) {
                pages.add(
                    DataDynamicHeaderPage(
                        "/subscribes/" + userId,
                        getStr("user_profile_subscribes"),
                        data?.getInteger(null, "counts", "subscribes")?.let { formatCounter(it) })
                )
            }
            //--> Подписчики
            if (Urls.canRunPattern("/subscribers/%d")) {
                pages.add(
                    DataDynamicHeaderPage(
                        "/subscribers/" + userId,
                        getStr("user_profile_subscribers"),
                        data?.getInteger(null, "counts", "subscribers")?.let { formatCounter(it) })
                )
            }
            //--> Рейтинг
            pages.add(DataDynamicHeaderPage("/rating/sessia/" + userId, getStr("rating")))
            //--> QR-код
            if (Tags.TAG_MLM_MENU.get()) {
                // The QR tab also needs the MLM flag and a cached profile whose company_id equals
                // 5.
                if (getRequestProfile().cacheData?.company_id == 5) {
                    pages.add(DataDynamicHeaderPage("/user/" + userId + "/qr", "QR"))
                }
            }
            //--> Профиль
            pages.add(DataDynamicHeaderPage("/user/" + userId + "/info", getStr("user_profile_info")))
            // List order is tab order, so index 0, the posts tab, is what defaultPage points to.
            manager.pages = pages
        }
    }

    internal var userId: Int? = null
    internal var memberId: String? = null

    override fun getIcons(): ArrayList<DataShellIcon>? {
        val items = ArrayList<DataShellIcon>()

        // The action list opens only once profileData exists; any exception it throws is printed
        // instead of propagating.
        items.add(DataShellIcon("profile_menu_png") {
            try {
                profileData?.let { actions.showActionList(it) }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        })

        val rating = DataShellIcon("") {
            runUrl(getInAppUrl() + "?page=/rating/sessia/" + userId)
        }
        // The panel is created once and reused, so repeated getIcons calls keep a single rating
        // view.
        if (uiRating == null) {
            uiRating = UIPanelRating(getContext(), request, args)
        }
        rating.view = uiRating!!
        rating.placement = IconPlacement.Left
        items.add(rating)

        return items
    }

    override fun getScreenTopLayout(): TopLayout {
        return TopLayout.Top
    }

    /**
     * Initialized before drawer and actions, which take the manager, and before the init block
     * that uses all three; moving these declarations below init would leave them null there.
     */
    internal val manager = setupDynamicHeader(
        this,
        heightHeaderMin,
        heightHeaderMax,
        settings = DynamicHeaderManagerSettings(
            titleStyle = HeaderManagerTitle.Empty,
            reattachAlgorithm = HeaderManagerReattachAlgorithm.SetDefaultForTabMovement,
            tabsStyle = DynamicHeaderManagerTabsStyle(
                namePaint = Paints.GetPaint("OpenSans-SemiBold.ttf", 14, Color.BLACK),
                nameSelectedColor = 0xFF613BFE.toInt(),
                prefixColor = 0xFF999999.toInt(),
                selectionColor = 0xFF613BFE.toInt(),
                tabPadding = RealSizes.d12
            ),
            changeStatusBarToBlackThreshold = 0.65f
        )
    )

    internal val drawer = ProfileHeaderDrawer(this, manager)
    private var lastHash: Int? = null
    internal val actions = ManagerUserActions(this)

    /**
     * Back on a non-default tab returns to the default tab with animation and consumes the key; on
     * the default tab the back proceeds.
     */
    override fun isBlockBack(): Boolean {
        if (manager.currentPage != manager.defaultPage) {
            manager.setPage(manager.defaultPage, true)
            return true
        }
        return false
    }

    override fun getTitle(): CharSequence? {
        return ""
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        drawer.onAttach()
        resetPages()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        drawer.onDetach()
    }

    init {
        // Each request result triggers resetPages, and cached content stays visible until the
        // progress appears.
        setRequest(this, request, args) {
            resetPages()
        }.setTransparentProgress().setShowCacheUntilProgress(true)
        setBackgroundColor(0xFFF5FAFF.toInt())
        // The gradient offset grows with the header's scroll factor, from zero up to the status
        // bar plus panel height.
        addGradientBackgroundDrawer(manager, {
            (Display.topPadding + UIShell.panelHeight + roundScreenConst) * it.kScroll
        })
        manager.addDrawer(drawer)
        addTitleDrawer(manager)
        if (AppType.current.isClient) {
            // Registered only for client apps, matching the button space in heightButtons;
            // getOrNull makes a missing action a no-op.
            manager.addClickOnFullListener(drawer.rectButton1) {
                drawer.listOfActions?.getOrNull(0)?.action?.invoke()
            }
            manager.addClickOnFullListener(drawer.rectButton2) {
                drawer.listOfActions?.getOrNull(1)?.action?.invoke()
            }
        }
        manager.addClickOnFullListener(drawer.rectStatus) {
            val data = profileData
            if (data != null) {
                // Trimming keeps a present but blank status as an empty string, so the dialog
                // still opens; only an absent status skips it.
                val status = data.string("profileStatus")?.trim()
                if (status != null) {
                    val dialog = DialogMessage.show(context, FioHelper.getFio(data.getString(null, "name"), data.getString(null, "surname")), status)
                    // The avatar is added only if the header has already cached its bitmap.
                    drawer.bitmapUserGetter.cacheBitmap?.let { dialog.setCircleImage(it) }
                }
            }
        }
        manager.defaultPage = 0
        // Offsets the help overlay below the tabs and, one millisecond later, collapses the header
        // if the nav shell is showing a help overlay; the overlay is returned unchanged.
        manager.onHelpOverlayCreate = { _, overlay ->
            if (overlay != null) {
                overlay.topOffset = heightHeaderMinPlus
                postDelayed({
                    val navShell = searchNavShell()
                    if (navShell != null && navShell.hasHelpOverlay()) {
                        manager.scrollToMinState(true)
                    }
                }, 1)
            }
            overlay
        }
        lastHash = -1
    }

    /**
     * Tapping the active bottom tab again jumps back to the default header tab without animation.
     */
    override fun onSameTabClicked() {
        manager.setPage(manager.defaultPage, false)
    }

    override fun hasSupportButton(): Boolean {
        return false
    }

    /**
     * Awaits a fresh send of the same request and args; resetPages runs only on an OK response,
     * while progress is hidden whether the response was OK or not.
     */
    internal fun requestProfile(withProgress: Boolean = false) {
        launch {
            if (withProgress) {
                showProgress()
            }
            val requestAsync = sendAsync(request, *args)
            val response = requestAsync.await()
            if (response.isOk) {
                resetPages()
            }
            if (withProgress) {
                hideProgress()
            }
        }
    }

    override fun handle(code: Int, data: Any?) {
        super.handle(code, data)
        // An OK event from the social add request reloads the profile with progress, so the header
        // and tab counters reflect the change.
        if (api.socialApi.sendAddRequest.hasOKEvent(code)) {
            requestProfile(true)
        }
    }
}
