/*
 * A screen for choosing where to pick up an order from a market. A floating place selector chooses
 * a country and a city, and the list below shows the pickup delivery methods loaded for that
 * place. Start-up data comes from the passed pair request, or else from a paired request of
 * delivery countries and the stored market address. prepareData keeps only pickup countries, shows
 * or hides the selector, preselects country and city from OfficeAddressForm and loads the list.
 * Picking a method saves it into RequestMarketAddress and opens the bonus screen. A method is
 * picked with its button, or by pressing back when it is the only one.
 */
package com.session.market.ui.tunnel.address

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import com.session.core.components.setRequest
import com.session.core.data.DataCountries
import com.session.core.data.DataItemNoDataFix
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.visible
import com.session.core.interfaces.ICoreUiHelper
import com.session.core.interfaces.addFloating
import com.session.core.interfaces.api
import com.session.core.toContent
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenOnKeyBack
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.market.api.MarketApi
import com.session.market.api.RequestMarketAddress
import com.session.market.data.DataResultMarketAddress
import com.session.market.ui.tunnel.bonus.UIScreenStoreBonusV2
import com.garraria.RealSizes
import com.garraria.Strings
import com.garraria.recycle.DataItemSpace
import com.garraria.shorts.LPR
import com.garraria.updater.DataPairRequest
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer
import com.garraria.updater.PairRequest
import com.garraria.updater.Request
import com.garraria.updater.bool

@SuppressLint("ViewConstructor")
class UIPagePickupForm(
    context: Context,
    val marketId: Int,
    private val dataMarket: DataResultDynamic,
    request: DataPairRequest<DataCountries, DataResultMarketAddress>? = null
) : BaseScreen(context), IScreenOnKeyBack {

    companion object {
        const val SUBTYPE_DELIVERY_METHOD = "UIScreenPickupForm_SUBTYPE_DELIVERY_METHOD"
        const val ACTION_PICKUP_ITEM_SAVE = "UIScreenPickupForm_ACTION_PICKUP_ITEM_SAVE"

        /**
         * A companion init runs when the class is first initialized, so the row factory for
         * SUBTYPE_DELIVERY_METHOD is registered before this screen builds any list.
         */
        init {
            ListVisualizer.Register(SUBTYPE_DELIVERY_METHOD) {
                UIItemOfficeDeliveryMethod(it)
            }
        }
    }

    /**
     * The selector's own countries request keeps only countries whose pickup flag is true.
     */
    private val placeSelectorGroup =
        UIPlaceSelectorGroup(
            context, ICoreUiHelper.DataCountriesRequest(
                api.dictionaryApi.requestCountriesDelivery,
                Args(marketId)
            ) { it.pickup == true }
        )

    private val listView = getUIRecycle().apply {
        onlyChangeAll = true
        progressViewOffset = RealSizes.d115
        // With no countries, the list is a single no-pickup message. Otherwise index 0 is a d120
        // spacer, and the kept delivery methods follow it. isBlockBack relies on this layout.
        customGetListFunction = { recycle, args ->
            ArrayList<Any>().also { list ->
                if (!hasCountries) {
                    list.add(
                        DataItemNoDataFix(
                            getStr("no_pickup_message"),
                            false,
                            RealSizes.d50
                        )
                    )
                } else {
                    list.add(DataItemSpace(RealSizes.d120))

                    // Only pickup delivery methods are shown
                    recycle.getList(*args).forEach {
                        // Each dynamic item is re-typed to the pickup row and given the market's
                        // currency, which the row reads as "currency". It is kept only if
                        // delivery_type.pickup is true. Non-dynamic entries and items without that
                        // flag are dropped.
                        val ok = if (it is DataResultDynamic.DataItemDynamic) {
                            it.subtype = SUBTYPE_DELIVERY_METHOD
                            it.setString(dataMarket.getString("", "currency"), "currency")

                            it.bool(
                                "delivery_type",
                                "pickup"
                            ) ?: false
                        } else false

                        if (ok) list += it
                    }

                }
            }
        }

        // Only DataResultDynamic payloads are saved; anything else sent with this action is
        // ignored.
        setActionListener(ACTION_PICKUP_ITEM_SAVE) { _, _, it ->
            if (it is DataResultDynamic) {
                save(it)
            }
        }
    }

    init {
        setBackgroundColor(Color.WHITE)

        addFloating(placeSelectorGroup, LPR.createMW())

        // On every city choice, the list is reloaded with args computed from the current country
        // and city.
        placeSelectorGroup.onCitySelectedCallback = {
            listView.setData(
                MarketApi.postDeliveryCost,
                *args
            )
            listView.requestUpdate()
        }

        // A request passed in is applied at once. Otherwise the countries part gets marketId as
        // its argument, the address part gets empty args, and the result goes through update.
        if (request != null) update(request)
        else setRequest(
            PairRequest(
                "UIScreenStoreAddressRequest",
                api.dictionaryApi.requestCountriesDelivery,
                RequestMarketAddress
            ),
            Request.Args(Request.Args(marketId), Request.EmptyArgs)
        ) { update(it) }
    }

    private fun prepareData(request: DataPairRequest<DataCountries, DataResultMarketAddress>) {
        // The list is cleared first, so repeated updates replace the countries rather than adding
        // duplicates.
        placeSelectorGroup.supportedCountryList.clear()

        request.data1?.countries?.let { countries ->
            countries.filterTo(placeSelectorGroup.supportedCountryList) { it.pickup == true }
        }

        // With no pickup countries, the selector is hidden and the list disabled, and the list
        // function then yields only the no-pickup message.
        if (!hasCountries) {
            placeSelectorGroup.gone()
            listView.isEnabled = false
        } else {
            placeSelectorGroup.visible()
            listView.isEnabled = true
        }

        // The selection is preset and the list loaded only when address data is present; without
        // it, the list waits for a city choice.
        request.data2?.let { data2 ->
            val addressForm = OfficeAddressForm(marketId, data2, placeSelectorGroup.supportedCountryList)

            placeSelectorGroup.selectedCountryId = addressForm.selectedCountry
            placeSelectorGroup.selectedCityId = addressForm.cityId
            placeSelectorGroup.selectedCityName = addressForm.cityName
            placeSelectorGroup.updateUI()

            listView.setData(
                MarketApi.postDeliveryCost,
                *args
            )
            listView.requestUpdate()
        }
    }

    /**
     * Args are recomputed on each read, so they always follow the selector's current country and
     * city.
     */
    private val args
        get() = MarketApi.getPostDeliveryCostArgs(
            marketId,
            placeSelectorGroup.selectedCountryId,
            placeSelectorGroup.selectedCityId
        )

    /**
     * The chosen method (null by default) and inOffice = true are stored in the cached address and
     * saved before moving on to the bonus screen.
     */
    fun save(deliveryMethod: DataResultDynamic? = null) {
        RequestMarketAddress.apply {
            cacheData.inOffice = true
            cacheData.deliveryMethod = deliveryMethod
            saveStorage()
        }

        toContent(UIScreenStoreBonusV2(context, dataMarket))
    }

    internal val hasCountries
        get() = placeSelectorGroup.supportedCountryList.isNotEmpty()

    override fun getTitle(): CharSequence? = Strings.getStr("address")

    private var blockBack = true

    // With a single delivery method available, going back selects it
    override fun isBlockBack(): Boolean {
        if (!blockBack) return false

        // Index 1 is the first method because index 0 is the spacer. A spacer plus one method
        // gives size 2, so that method is saved and back is blocked while the screen moves
        // forward. The no-countries list has only one entry, so the cast yields null and back goes
        // on as normal.
        val item = listView.adapter.getOrNull(1) as? DataResultDynamic

        return if (
            listView.adapter.size == 2 && item != null
        ) {
            save(item)
            true
        } else false
    }

    internal fun update(data: DataPairRequest<DataCountries, DataResultMarketAddress>) {
        // Every data update, whether passed in or loaded, goes through prepareData.
        prepareData(data)
    }

}
