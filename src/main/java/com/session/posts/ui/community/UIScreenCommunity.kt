/*
 * Shows one community's profile screen under a collapsible header whose height ranges from the top
 * panel offset plus tab height to that offset plus d140. The profile request's callback stores the
 * loaded data, redraws the header drawer and rebuilds the tab pages. Tabs are posts, then stores
 * only when the cached profile lists any, then subscribers. Tapping the header button flips the
 * subscription at once and sends it, undoing the change if the request fails. Two shell icons open
 * the subscribers tab or share the community.
 */
package com.session.posts.ui.community

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import com.session.core.api.SimpleRequestDynamic
import com.session.core.components.setRequest
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.extensions.sendAsync
import com.session.core.interfaces.DataDynamicHeaderPage
import com.session.core.interfaces.DynamicHeaderManagerSettings
import com.session.core.interfaces.DynamicHeaderManagerTabsStyle
import com.session.core.interfaces.HeaderManagerTitle
import com.session.core.interfaces.ICommunitiesApi
import com.session.core.interfaces.IDynamicHeaderManager
import com.session.core.interfaces.addGradientBackgroundDrawer
import com.session.core.interfaces.addScreenRoundDrawer
import com.session.core.interfaces.addTitleDrawer
import com.session.core.interfaces.api
import com.session.core.interfaces.setupDynamicHeader
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.IconPlacement
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.TopLayout
import com.session.core.ui.shell.nav.getOffset
import com.session.posts.PostShare
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.bool
import kotlinx.coroutines.launch

@SuppressLint("ViewConstructor")
class UIScreenCommunity(context: Context, private val communityId: Int) : BaseScreen(context) {

	companion object {
		@JvmField
		val heightTop: Int = getOffset(TopLayout.Panel)
		@JvmField
		val heightHeaderMinPlus: Int = DynamicHeaderManagerTabsStyle.defaultTabsHeight
		@JvmField
		val heightHeaderMaxPlus: Int = RealSizes.d140
		@JvmField
		val heightHeaderMin: Int = heightTop + heightHeaderMinPlus
		@JvmField
		val heightHeaderMax: Int = heightTop + heightHeaderMaxPlus
	}

	/**
	 * Stays null until the profile request delivers, so the subscribe button and the share icon do
	 * nothing before then.
	 */
	private var dataCommunity: DataResultDynamic? = null
	override fun getScreenTopLayout(): TopLayout = TopLayout.Top
	private val manager: IDynamicHeaderManager
	private val drawer: DrawerCommunityHeader
	private val request: SimpleRequestDynamic
	private val iconSubscribers: UIIconSubscribersByCommunity

	override fun getInAppUrl(): String = "/community/$communityId"

	init {
		val heightHeaderMin = heightHeaderMin
		val heightHeaderMax = heightHeaderMax
		manager =
			setupDynamicHeader(
				this,
				heightHeaderMin,
				heightHeaderMax,
				DynamicHeaderManagerSettings(
					titleStyle = HeaderManagerTitle.Empty,
					tabsStyle = DynamicHeaderManagerTabsStyle(
						namePaint = Paints.GetPaint("OpenSans-SemiBold.ttf", 14, Color.WHITE),
					),
				)
			)

		drawer = DrawerCommunityHeader(manager)

		request = api.communitiesApi.communityProfile

		addGradientBackgroundDrawer(manager)
		manager.addDrawer(drawer)
		addTitleDrawer(manager, getStr("community"))
		manager.addScreenRoundDrawer()

		// Nothing happens if the data has no is_subscribe flag. With true, the header shows false
		// at once and false is posted.
		manager.addClickOnFullListener(drawer.rectButton) {
			dataCommunity?.let { data ->
				bool(data, "is_subscribe")?.let { currentValue ->
					val isSubscribe = !currentValue
					data.setBoolean(isSubscribe, "is_subscribe")
					drawer.setCommunityData(data)

					launch {
						val items = listOf(
							ICommunitiesApi.DataSelectedCommunity(
								communityId,
								isSubscribe,
							)
						)
						// Runs in a coroutine, so the header has already been redrawn with the new
						// value before the response arrives.
						val resp = api.communitiesApi.communitySettingsPost
							.sendAsync(*Args(items)).await()

						// Revert the optimistic toggle when the request fails
						if (!resp.isOk) {
							// A failed post sets the flag back, so true to false becomes true
							// again.
							data.setBoolean(!isSubscribe, "is_subscribe")
							drawer.setCommunityData(data)
						}
					}
				}
			}
		}

		// Each delivered result replaces dataCommunity, redraws the drawer and rebuilds the tabs
		// so the stores tab matches the new data.
		setRequest(request, Args(communityId)) {
			dataCommunity = it
			drawer.setCommunityData(it)
			resetPages()
		}
			.setShowCacheUntilProgress(true)
			.setTransparentProgress()

		iconSubscribers = UIIconSubscribersByCommunity(context, communityId)
	}

	private fun resetPages() {
		val data = mutableListOf(
			DataDynamicHeaderPage(
				"/posts/$communityId",
				getStr("user_profile_posts").uppercase()
			),
		)
		// Counts entries from the request cache rather than dataCommunity. A missing cache or a
		// missing list counts as 0, which leaves out the stores tab. For example, two stores give
		// three tabs, and none give two.
		val count = request.getCacheData(communityId)?.getLength(null, "store_list")
			?: 0
		if (count > 0) data.add(
			DataDynamicHeaderPage(
				"/shop/community/$communityId",
				getStr("stores").uppercase()
			),
		)
		data.add(
			DataDynamicHeaderPage(
				"/subscribers/community/$communityId",
				getStr("user_profile_subscribers").uppercase()
			),
		)
		manager.pages = data
	}

	override fun getIcons(): ArrayList<DataShellIcon>? {
		val icons = ArrayList<DataShellIcon>()

		// Shows the subscribers view on the left, and tapping it switches the header to the
		// subscribers page.
		icons.add(DataShellIcon(0) {
			manager.setPage(
				"/subscribers/community/$communityId",
				true
			)
		}.apply {
			view = iconSubscribers
			placement = IconPlacement.Left
		})
		// Does nothing until profile data has loaded.
		icons.add(DataShellIcon("qr_page_share_icon_svg") {
			dataCommunity?.let { data ->
				PostShare.shareCommunity(context, data)
			}
		}.apply {
			iconSize = RealSizes.d24
		})
		return icons
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		// Rebuilds the tabs from whatever is cached, so they appear before the request callback
		// runs.
		resetPages()
	}
}
