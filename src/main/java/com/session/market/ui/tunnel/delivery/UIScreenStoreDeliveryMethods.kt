/*
 * Shows the delivery methods a market offers for the cached delivery address and lets the user
 * pick one before going on to the bonus screen. The market id and the country and city ids from
 * the cached address form the cost request args. A custom list function builds tickable rows from
 * that request's result. The select button reads whichever row is ticked, stores its source item
 * on the cached address as the delivery method, and opens the bonus screen. Nothing loads when the
 * address is marked as in-office.
 */
package com.session.market.ui.tunnel.delivery

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.data.DataItemCheck
import com.session.core.data.DataItemNoDataFix
import com.session.core.extensions.appendPriceText
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.toContent
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.market.api.MarketApi
import com.session.market.api.RequestMarketAddress
import com.session.market.ui.tunnel.bonus.UIScreenStoreBonusV2
import com.garraria.CharsStyler
import com.garraria.RealSizes
import com.garraria.recycle.DataItemSpace
import com.garraria.strings.TextUtils2
import com.garraria.updater.DataResultDynamic

@SuppressLint("ViewConstructor")
class UIScreenStoreDeliveryMethods(context: Context, val market: DataResultDynamic) : BaseScreen(context), IScreenGetUrl {
    /**
     * A missing "id" gives 0, which still goes into the request args and the in-app URL.
     */
    private val marketId = market.getInteger(null, "id") ?: 0
    private val listView = getUIRecycle()
    private val request = MarketApi.postDeliveryCost
    private val address = RequestMarketAddress.getCacheData()
    /**
     * Country and city fall back to 0 when the cached address lacks them, and they are read once
     * at construction, so a later address change needs a new screen.
     */
    private val countryId = address.serverData.getInteger(0, "country", "id")
    private val cityId = address.serverData.getInteger(0, "city", "id")
    private val args = MarketApi.getPostDeliveryCostArgs(marketId, countryId, cityId)

    init {
        getUIButton().apply {
            setText(getStr("select"))
            click {
                // Takes the first ticked row in the adapter; with no row ticked, or a tag that is
                // not a dynamic item, the click does nothing.
                val checked = listView.adapter.firstOrNull { it is DataItemCheck && it.value } as? DataItemCheck
                val dynamic = checked?.tag as? DataResultDynamic.DataItemDynamic ?: return@click

                // Writes the chosen method onto the cached address object so later screens in the
                // flow can read it from there.
                val address = RequestMarketAddress.getCacheData()
                address.deliveryMethod = dynamic

                toContent(UIScreenStoreBonusV2(context, market))
            }
        }

        // inOffice must be set on the cached address; when it is true the list is never bound and
        // only the button is shown.
        if(!address.inOffice!!){
            listView.setHasFirstUpdate(true)
            request.clearMemoryCache()
            listView.setData(request, *args)
            // Runs on each list refresh and rebuilds the rows from the request's result for the
            // same args.
            listView.setCustomGetListFunction { _, _ ->
                val result = arrayListOf<Any>()
                val checks = arrayListOf<DataItemCheck>()
                // Remembers the ticked row's id so a refresh keeps the same method selected.
                var checkedId = (listView.adapter.firstOrNull { it is DataItemCheck && it.value } as? DataItemCheck)?.id

                // Keeps only entries whose delivery_type.pickup is explicitly false; a missing
                // flag yields null, so that entry is dropped too.
                result.addAll(request.getList(*args).filter { (it as? DataResultDynamic.DataItemDynamic)?.getBoolean(null, "delivery_type", "pickup") ==false}.map {
                    val item = it as DataResultDynamic.DataItemDynamic

                    val str = CharsStyler.create().appendWithSize(item.getString("", "delivery_type", "name"), 15)
                    val cost = item.getDouble(null, "cost")
                    if(cost!=null) {
                        str.appendWithSize(", ", 16)
                        str.appendPriceText(cost, market.getString("", "currency"), 15, -0x1000000)
                    }
                    val comment = item.getString("", "comment")
                    if(comment!=null && comment.isNotEmpty()) str.append("\n").appendBoldWithSize(comment, 15).get()
                    var maxValue = 0
                    val tag = StringBuilder()
                    // Builds a day range: from 3 and to 5 gives "3-5" with the plural chosen for
                    // 5, from and to both 3 gives just "3", and only a to of 7 gives "7".
                    item.getInteger(null, "delivery_time_from")?.run {
                        maxValue = this
                        tag.append(this)
                    }
                    item.getInteger(null, "delivery_time_to")?.run {
                        if(maxValue!= this){
                            maxValue = this
                            if(tag.isNotEmpty()) tag.append("-")
                            tag.append(this)
                        }
                    }
                    if(tag.isNotEmpty()) str.append("\n").append("${tag.append(" ").append(TextUtils2.plurals(maxValue, getStr("days_1x"), getStr("days_2x"), getStr("days_5x")))}", 14, -0x666667)

                    val id = item.getInteger(0, "id")
                    // Every row shares the same checks list, which grows as each row is created.
                    val check = DataItemCheck(id, str.get(), checkedId == null || id == checkedId, checks).apply { this.tag = item }
                    checks.add(check)
                    // Without a previous selection only the first item starts checked
                    if (checkedId == null) checkedId = -1
                    check
                })

                // An empty result shows the no-data row only after the request has a cached
                // result, so a load still in progress is not shown as empty; otherwise a spacer
                // leads the list.
                if (result.isEmpty() && request.hasCache(*args))
                    result.add(DataItemNoDataFix())
                else result.add(0, DataItemSpace(RealSizes.intSize10))

                result
            }
        }
    }

    override fun getTitle(): CharSequence = getStr("market_delivery_method_title")
    override fun handle(responseCode: Int, data: Any?) {}
    override fun getInAppUrl() = "/shop/$marketId/delivery"
    override fun canNavigateToInAppUrl() = false
    override fun getIcons(): ArrayList<DataShellIcon>? = null
    override fun getInAppContent(): String? = null
    override fun getInAppName(): String? = null
}
