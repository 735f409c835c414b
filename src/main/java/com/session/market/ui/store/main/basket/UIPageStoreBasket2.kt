/*
 * Shows one market's basket as a list with a total bar pinned at the bottom, and sends checkout to
 * the next screen. Items, sums, messages and errors come from the BasketHelper picked by the
 * market's id. handle rebuilds the list when that helper's id arrives, but only after the first
 * setupList on attach, and always rechecks the checkout button. The checkout click shows the
 * helper's error if there is one, may require a company-5 account, then lets startPay choose the
 * summary, address or bonus screen.
 */
package com.session.market.ui.store.main.basket

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.data.DataItemNoDataFix
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.api.getRequestProfile
import com.session.core.extensions.click
import com.session.core.extensions.gone
import com.session.core.extensions.getStr
import com.session.core.extensions.notEmpty
import com.session.core.extensions.visible
import com.session.core.interfaces.IMarketHelper
import com.session.core.interfaces.IRegistrationHelper
import com.session.core.toContent
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.utils.CoreStarter
import com.session.market.BasketHelper
import com.session.market.MarketHelper
import com.session.market.api.RequestMarketAddress
import com.session.market.ui.store.main.StoreMainController
import com.session.market.ui.store.main.showcase.detail.UIScreenGoodsDetail
import com.session.market.ui.tunnel.address.UIScreenStoreAddress
import com.session.market.ui.tunnel.bonus.UIScreenStoreBonusV2
import com.session.market.ui.tunnel.summary.UIScreenStoreSummary
import com.garraria.RealSizes
import com.garraria.Strings
import com.garraria.modules.Helpers
import com.garraria.recycle.DataItemSpace
import com.garraria.recycle.UIArrayRecycle
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

@SuppressLint("ResourceType")
class UIPageStoreBasket2(
	context : Context,
	private val screen : StoreMainController,
	internal var market : DataResultDynamic
) : BaseScreen(context) {
	
	/**
	 * Stays false until setupList first runs, so updates that come before attach only refresh the
	 * button.
	 */
	private var isInited = false
	/**
	 * Recomputed in each setupList as the OR of every item's is_deliverable.
	 */
	private var isDeliverable = false
	
	companion object {
		const val SubtypeTotal = "UIPageStoreBasketSubitemTotal"
	}
	
	override fun getInAppUrl() = "/basket/$marketId"
	
	val listView : UISessionRequestRecycle = getUIRecycle()
	/**
	 * Read once at construction; setMarketData replaces market but not this id, so bh stays bound
	 * to the helper chosen here.
	 */
	private val marketId = market.getInteger(0,"id")
	private val bh = BasketHelper.instance(marketId)
	private val uiTotal = UIItemBasketTotal(context).apply { tag = market }
	/**
	 * generateActions reads bh and screen, so this initializer must stay below bh; Kotlin runs
	 * property initializers and init blocks in declaration order.
	 */
	private val viewBasketRecommendedList = UIItemBasketRecommendedList(context,market,generateActions() as HashMap<String, UIArrayRecycle.DataClickListener2<Any>>)
	
	override fun getTitle(): CharSequence? = getStr("basket")
	override fun handle(id: Int, data: Any?) {
		if (bh.ID() == id) {
			if (isInited) {
				setupList()
			}
			checkButtonEnabled()
		}
	}
	
	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		setupList()
		checkButtonEnabled()
	}
	
	init {
		setBackgroundColor(0xfff5faff.toInt())
		// The helper's error blocks checkout; otherwise company 5 needs a matching account before
		// startPay.
		uiTotal.button.click {
			val error = bh.error
			if (error != null) {
				DialogMessage.show(context,getStr("warning"),error)
			} else {
				// company 5 requires a guarantor account before checkout
				val companyId = market.getInteger(null,"companyId")
				if (companyId != null && companyId == 5) {
					// Cached profile first; a fresh request runs only when the cache has no
					// company-5 account.
					val account = getRequestProfile().getCacheData()?.accounts?.firstOrNull { it.company_id == 5 }
					if (account == null) {
						getRequestProfile().showProgress(Request.EmptyArgs) {
							if (it.accounts?.firstOrNull { it.company_id == 5 } == null) {
								// When even the fresh profile has no account, startPay runs only
								// through the scanner's callback.
								Helpers.get(IRegistrationHelper::class.java)?.showGuarantorQRScanner(context){ startPay() }
							} else{
								startPay()
							}
						}
					} else{
						startPay()
					}
				} else {
					startPay()
				}
			}
		}
		listView.isEnabled = false
		listView.tag = market
		// The total bar overlays the list at the bottom rather than taking space from it.
		addView(uiTotal,LPR.createMW().bottom().get())
	}
	
	private fun startPay(){
		// Currency decides first. Sessia goes straight to summary. Otherwise a basket with two
		// items, one deliverable, goes to the address screen, and one with none deliverable goes
		// to bonus.
		if (market.getString(null,"currency") != IMarketHelper.CurrencySessia){
			if (bh.itemList.firstOrNull { it.is_deliverable } != null) {
				toContent(UIScreenStoreAddress(context,marketId,market))
			} else {
				toContent(UIScreenStoreBonusV2(context,market))
			}
		} else {
			toContent(UIScreenStoreSummary(context ,market))
		}
	}
	
	fun setMarketData(it : DataResultDynamic){
		market = it
		listView.tag = it
		uiTotal.tag = it
		setupList()
	}
	
	private fun checkButtonEnabled(){
		// Three items with a null sum still leave the button disabled, as does any pending resync.
		uiTotal.button.isEnabled = bh.itemList.size > 0 && !bh.isNeedResync && bh.sum != null
	}
	
	private fun generateActions() : HashMap<String, UIArrayRecycle.DataClickListener2<DataResultDynamic.DataItemDynamic>> {
		val r = HashMap<String, UIArrayRecycle.DataClickListener2<DataResultDynamic.DataItemDynamic>>()
		r[MarketHelper.actionOpenItemGoods] = UIArrayRecycle.DataClickListener2 { _ , _ , i ->
			toContent(UIScreenGoodsDetail(context , i.id.toInt()))
		}
		r[MarketHelper.actionAddToBasketGoods] = UIArrayRecycle.DataClickListener2 { _ , _ , i ->
			bh.Put(i,null)
			screen.showBasket(true)
			Unit
		}
		r[MarketHelper.actionAddToPresent] = UIArrayRecycle.DataClickListener2 { _ , _ , i ->
			val cv = if (bh.CanPutCustomCurrency(i)) {
				bh.walletCV
			} else {
				null
			}
			if (cv != null){
				bh.Put(i, cv.getString("" , "code"))
				screen.showBasket(true)
			}
		}
		r[MarketHelper.actionShareGoods] = UIArrayRecycle.DataClickListener2 { _ , _ , i ->
			i.getString(null,"landing_link")?.notEmpty()?.let { CoreStarter.Share(context,"",it) }
		}
		
		return r
	}
	
	private fun setupList(){
		// Each rebuild drops the cached buyer account held by RequestMarketAddress.
		RequestMarketAddress.cacheData?.buyerAccount = null
		isInited = true
		val dataItems = ArrayList<Any>()
		val items = bh.itemList
		if (items.isNotEmpty()) {
			uiTotal.visible()
			val sum = bh.sum
			// Synthetic row carrying sum and cvSum for the total bar, marked with SubtypeTotal.
			val item = DataResultDynamic.DataItemDynamic.Create(1, SubtypeTotal)
			item.setDouble(sum,"sum")
			item.setDouble(bh.cvSum,"content_cv_sum")
			uiTotal.setData(0,item)
			isDeliverable = false
			items.forEach { i ->
				i.currency = market.getString("","currency")
				isDeliverable = isDeliverable or i.is_deliverable
				dataItems+= i
			}
			dataItems += DataItemSpace(RealSizes.d5)
			bh.messages?.forEach { m ->
				dataItems += m
				dataItems += DataItemSpace(RealSizes.d5)
			}
			dataItems += viewBasketRecommendedList
			// Trailing space includes the total bar's height so the last rows can scroll out from
			// under the pinned bar.
			dataItems += DataItemSpace(RealSizes.d10+UIItemBasketTotal.heightConst)
		} else {
			// An empty basket shows only a placeholder row and hides the total bar.
			dataItems += DataItemNoDataFix(Strings.getStr("market_empty_basket"))
			uiTotal.gone()
		}
		listView.setAdapter(dataItems)
	}
	override fun getIcons(): ArrayList<DataShellIcon>? = null
}
