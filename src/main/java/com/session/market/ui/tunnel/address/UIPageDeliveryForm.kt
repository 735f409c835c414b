/*
 * Shows a market's delivery address form. It loads two things together: the countries that allow
 * delivery and the saved market address. Both are either passed in or fetched through a paired
 * request. update runs prepareData, which fills the country list, replaces the recycler content
 * and creates the shared BasketAddressForm. It then runs initForm, which copies saved values into
 * the editors. Text watchers write every editor back into that form. save checks the form in a
 * fixed order, then sends it through RequestMarketAddress or warns about the first missing field.
 */
package com.session.market.ui.tunnel.address

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.widget.LinearLayout
import com.session.core.AppConst
import com.session.core.Core
import com.session.core.toContent
import com.session.core.api.requestProfile
import com.session.core.components.setRequest
import com.session.core.data.DataCountries
import com.session.core.data.DataItemNoDataFix
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.addTextWatcher
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.notEmpty
import com.session.core.extensions.visible
import com.session.core.interfaces.ICoreUiHelper
import com.session.core.interfaces.api
import com.session.core.ui.UIEditor
import com.session.core.ui.UIPatterEditor
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.UIButtonMigration
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.utils.PhoneUtils
import com.session.market.api.RequestMarketAddress
import com.session.market.data.DataResultMarketAddress
import com.session.market.ui.tunnel.delivery.UIScreenStoreDeliveryMethods
import com.garraria.RealSizes
import com.garraria.StringResources
import com.garraria.shorts.LPL
import com.garraria.updater.DataPairRequest
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.JsonBuilder
import com.garraria.updater.PairRequest
import com.garraria.updater.Request

/**
 * The constructor takes arguments besides Context, so this view can only be built from code. When
 * request is null, init fetches the data itself.
 */
@SuppressLint("ViewConstructor")
class UIPageDeliveryForm(
    context: Context,
    public val marketId: Int,
    private val dataMarket: DataResultDynamic,
    request: DataPairRequest<DataCountries, DataResultMarketAddress>? = null,
) : BaseScreen(context) {

    /**
     * Lists only the market's countries whose delivery flag is true, using marketId as the request
     * argument.
     */
    private val placeSelectorGroup = UIPlaceSelectorGroup(
        context = context, request = ICoreUiHelper.DataCountriesRequest(
            request = api.dictionaryApi.requestCountriesDelivery,
            Args(marketId),
            filter = { it.delivery == true }
        )
    ).apply {
        // On a country change, the typed number is cleared before the new "+code mask" pattern is
        // applied. This keeps the old number out of the new country's mask.
        onCountrySelectedCallback = {
            editorPhone.setPatternText("")
            editorPhone.setPattern("+${it.code} ${it.mask}")
        }
    }

    /**
     * Pull-to-refresh style interaction is turned off. prepareData replaces the whole content
     * through setAdapter.
     */
    private val uiRecycle: UISessionRequestRecycle = getUIRecycle().apply {
        isEnabled = false
        progressViewOffset = RealSizes.d115
        onlyChangeAll = true
    }

    /**
     * The button stays hidden until prepareData finds at least one delivery country, and it calls
     * save on click.
     */
    private val button: UIButtonMigration = getUIButton().apply {
        gone()
        text = getStr("save")
        click { save() }
    }

    /**
     * Created only when the address part of the request has data. The watchers, initForm and save
     * all check isInitialized before touching it.
     */
    private lateinit var dataDeliveryForm: BasketAddressForm

    private lateinit var editorPostCode: UIEditor
    private lateinit var editorStreet: UIEditor
    private lateinit var editorBuildingNumber: UIEditor
    private lateinit var editorFlatNumber: UIEditor
    private lateinit var editorFullName: UIEditor
    private lateinit var editorEmail: UIEditor
    private lateinit var editorPhone: UIPatterEditor

    /**
     * The column of editors is not attached here. prepareData puts it into the recycler adapter,
     * below the place selector.
     */
    private lateinit var col: LinearLayout

    /**
     * The editors must exist before the watchers below are attached. The watchers must exist
     * before update runs.
     */
    init {
        setBackgroundColor(Color.WHITE)

        col = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL

            editorPostCode = UIEditor(context).apply {
                setHintText(getStr("market_postal_code") + " *")
                setupBlackColors()
            }
            addView(editorPostCode, LPL.create(AppConst.HeightEditor).margins(RealSizes.d16, RealSizes.d0, RealSizes.d16).get())

            editorStreet = UIEditor(context).apply {
                setHintText(getStr("market_bh_street") + " *")
                setupBlackColors()
            }
            addView(editorStreet, LPL.create(AppConst.HeightEditor).margins(RealSizes.d16, 0, RealSizes.d16).get())

            editorBuildingNumber = UIEditor(context).apply {
                setHintText(getStr("market_bh_house") + " *")
                setupBlackColors()
            }
            addView(editorBuildingNumber, LPL.create(AppConst.HeightEditor).margins(RealSizes.d16, 0, RealSizes.d16).get())

            editorFlatNumber = UIEditor(context).apply {
                setHintText(getStr("market_bh_appartment"))
                setupBlackColors()
            }
            addView(editorFlatNumber, LPL.create(AppConst.HeightEditor).margins(RealSizes.d16, 0, RealSizes.d16).get())

            editorFullName = UIEditor(context).apply {
                setHintText(getStr("market_fullname") + " *")
                setupBlackColors()
            }
            addView(editorFullName, LPL.create(AppConst.HeightEditor).margins(RealSizes.d16, 0, RealSizes.d16).get())

            // The phone field is a pattern editor, so its text includes the mask characters. save
            // relies on this when it counts '_' placeholders.
            editorPhone = UIPatterEditor(context).apply {
                inputType = InputType.TYPE_CLASS_PHONE
                setHintText(getStr("phone") + " *")
                setupBlackColors()
            }
            addView(editorPhone, LPL.create(AppConst.HeightEditor).margins(RealSizes.d16, 0, RealSizes.d16).get())

            editorEmail = UIEditor(context).apply {
                setHintText(getStr("email") + " *")
                setupBlackColors()
            }
            addView(editorEmail, LPL.create(AppConst.HeightEditor).margins(RealSizes.d16, 0, RealSizes.d16).get())
        }

        // Android text watchers also fire on setText. That is why the values initForm loads reach
        // dataDeliveryForm without a separate copy step.
        editorPhone.addTextWatcher {
            if (::dataDeliveryForm.isInitialized) dataDeliveryForm.phone = editorPhone.text.toString()
        }

        // The email is stored through notEmpty(). save rejects only a null email, not a particular
        // format.
        editorEmail.addTextWatcher {
            if (::dataDeliveryForm.isInitialized) dataDeliveryForm.email = it.toString().notEmpty()
        }

        editorFullName.addTextWatcher { text ->
            if (::dataDeliveryForm.isInitialized) dataDeliveryForm.fullName = text.toString()
        }

        editorPostCode.addTextWatcher { text ->
            if (::dataDeliveryForm.isInitialized) dataDeliveryForm.postCode = text.toString()
        }

        editorStreet.addTextWatcher { text ->
            if (::dataDeliveryForm.isInitialized) dataDeliveryForm.street = text.toString()
        }

        editorBuildingNumber.addTextWatcher { text ->
            if (::dataDeliveryForm.isInitialized) dataDeliveryForm.buildingNumber = text.toString()
        }

        editorFlatNumber.addTextWatcher { text ->
            if (::dataDeliveryForm.isInitialized) dataDeliveryForm.flatNumber = text.toString()
        }

        // A request supplied by the caller is applied at once, with no network call.
        if (request != null) {
            update(request)
        } else {
            // Pairs the delivery-country request with the market address request, so update
            // receives both results in one DataPairRequest.
            val pairRequest = PairRequest(
                "UIScreenStoreAddressRequest",
                api.dictionaryApi.requestCountriesDelivery,
                RequestMarketAddress,
            )
            // The first args (marketId) go to the country request. EmptyArgs go to the address
            // request.
            setRequest(pairRequest, Request.Args(Request.Args(marketId), Request.EmptyArgs)) {
                update(it)
            }
        }
    }

    /**
     * Does nothing until prepareData has created the form, which means the address data must have
     * arrived.
     */
    private fun initForm() {
        if (!::dataDeliveryForm.isInitialized) return

        dataDeliveryForm.apply {
            // Each getString call passes a default and a key. Full name falls back to the profile
            // username, and the address fields fall back to "". Email tries the saved value, then
            // the profile email, then "".
            if (basketAddress.serverData != null) {
                val data = basketAddress

                editorFullName.setText(data.serverData?.getString(requestProfile.cacheData.username, "full_name"))
                editorPostCode.setText(data.serverData?.getString("", "post_code"))
                editorStreet.setText(data.serverData?.getString("", "street"))
                editorBuildingNumber.setText(data.serverData?.getString("", "home_number"))
                editorFlatNumber.setText(data.serverData?.getString("", "room"))
                editorEmail.setText(data.serverData?.getString(null, "email") ?: requestProfile.cacheData?.email ?: "")
            } else {
                // With no saved address, only the name is prefilled, from the profile.
                editorFullName.setText(requestProfile.cacheData.username)
            }

            // This selection was set from the form in prepareData, so the call order in update
            // matters.
            val country = placeSelectorGroup.selectedCountry

            var phone = dataDeliveryForm.basketAddress.serverData?.getString(null, "phone").orEmpty()

            // With no selected country, the phone has no mask at all.
            editorPhone.setPattern(
                if (country == null) {
                    ""
                } else {
                    "+${country.code} ${country.mask}"
                }
            )

            editorPhone.setPatternText(
                if (country != null) {
                    // The country prefix is stripped before the number goes into the mask. For
                    // example, code 48 and phone "+48123456789" give "123456789".
                    if (phone.startsWith("+${country.code}")) {
                        phone.replace("+${country.code}", "")
                    } else {
                        // The saved phone is not for this country, so a profile phone is tried
                        // instead, as ranked by the comment below.
                        val userPhones = requestProfile.cacheData?.user_phones
                        val lastCountryId = Core.lastCountryId.get()
                        val lastClearPhone = PhoneUtils.getClearPhone(Core.lastPhoneText.get())

                        // Prefer the phone last used for login, then any phone of the selected country
                        phone = (userPhones?.find { item ->
                            country.id == lastCountryId && item.country_id == lastCountryId &&
                            PhoneUtils.getClearPhone(item.phone_number.orEmpty()) == lastClearPhone
                        }?.phone_number

                            ?: userPhones?.find { item ->
                                country.id == item.country_id
                            }?.phone_number

                            ?: "")

                        // A fallback number from another country is never shown. The field is left
                        // empty instead.
                        if (phone.startsWith("+${country.code}")) {
                            phone.replace("+${country.code}", "")
                        } else {
                            ""
                        }
                    }
                } else {
                    ""
                }
            )
        }
    }

    /**
     * Rebuilds the supported list from scratch, keeping only countries with delivery == true.
     */
    private fun prepareData(request: DataPairRequest<DataCountries, DataResultMarketAddress>) {
        placeSelectorGroup.supportedCountryList.clear()

        request.data1?.countries?.forEach {
            if (it.delivery == true) {
                placeSelectorGroup.supportedCountryList.add(it)
            }
        }
        // Posted, so the adapter is built later. By then the address block below has already run,
        // and hasCountries reads the list that was just filled.
        uiRecycle.post {
            uiRecycle.setAdapter(arrayListOf<Any?>().apply {
                // With no delivery countries, only a no-data message is shown and saving is
                // impossible.
                if (!hasCountries) {
                    button.gone()
                    add(
                        DataItemNoDataFix(
                            text = getStr("no_delivery_message"),
                        )
                    )
                } else {
                    button.visible()
                    add(placeSelectorGroup)
                    add(col)
                }
            })
        }

        // The form shares the selector's country list object rather than getting a separate list.
        request.data2?.let { data ->
            dataDeliveryForm = BasketAddressForm(
                marketId = marketId,
                basketAddress = data,
                countryList = placeSelectorGroup.supportedCountryList
            )
            // Copies the saved country and city into the selector, then redraws it.
            placeSelectorGroup.apply {
                selectedCountryId = dataDeliveryForm.selectedCountry
                selectedCityId = dataDeliveryForm.cityId
                selectedCityName = dataDeliveryForm.cityName

                updateUI()
            }
        }
    }

    /**
     * True once prepareData has added at least one delivery-enabled country.
     */
    internal val hasCountries: Boolean
        get() = placeSelectorGroup.supportedCountryList.isNotEmpty()

    private fun save() {
        // Without a loaded address there is no form to read the fields from.
        if (!::dataDeliveryForm.isInitialized) return
        // Holds the label of the first failing field. It stays null when every check passes.
        var message: String? = null

        if (placeSelectorGroup.selectedCountryId == null) {
            message = getStr("country")
        } else if (dataDeliveryForm.fullName.isNullOrBlank()) {
            message = getStr("market_fullname")
        } else if (placeSelectorGroup.selectedCityName.isNullOrBlank()) {
            message = getStr("city")
        } else if (dataDeliveryForm.postCode.isNullOrBlank()) {
            message = getStr("market_postal_code")
        } else if (dataDeliveryForm.phone == null || dataDeliveryForm.phone.orEmpty().trim().filter { it == '_' }.length > 2) {
            // Three or more unfilled mask placeholders mean the phone is incomplete
            message = getStr("phone")
        } else if (dataDeliveryForm.street.isNullOrBlank()) {
            // Street and building number are required, but the flat number is never checked.
            message = getStr("market_bh_street")
        } else if (dataDeliveryForm.buildingNumber.isNullOrBlank()) {
            message = getStr("market_bh_house")
        } else if (placeSelectorGroup.selectedCityId == null) {
            // The city id is checked apart from the name, so a city name without a chosen id still
            // fails here.
            message = getStr("city")
        } else if (dataDeliveryForm.email == null) {
            // Only a null email fails here.
            message = getStr("email")
        }

        // The keys match the ones initForm reads back from serverData. Underscores are removed
        // from the phone, so "+48 123 456 78_" is sent as "+48 123 456 78".
        if (message == null) {
            JsonBuilder.create().apply {
                set("country", placeSelectorGroup.selectedCountryId)
                set("full_name", dataDeliveryForm.fullName)
                set("city_name", placeSelectorGroup.selectedCityName)
                set("city", placeSelectorGroup.selectedCityId)
                set("post_code", dataDeliveryForm.postCode)
                set("phone", dataDeliveryForm.phone?.replace("_", ""))
                set("street", dataDeliveryForm.street)
                set("home_number", dataDeliveryForm.buildingNumber)
                set("room", dataDeliveryForm.flatNumber)
                set("email", dataDeliveryForm.email)
            }.run {
                // The JSON is sent with a progress indicator. The callback opens the delivery
                // methods screen for the same market.
                RequestMarketAddress.showProgress(Request.Args(this)) {
                    toContent(
                        UIScreenStoreDeliveryMethods(
                            context = context,
                            market = dataMarket
                        )
                    )
                }
            }
        } else {
            // The "%@" in the text is replaced by the quoted field label, for example "\"city\"".
            DialogMessage.show(
                context,
                getStr("warning"),
                getStr("required_field_empty").replace("%@", "\"$message\"")
            )
        }
    }

    /**
     * The screen title is the localized "address" string.
     */
    override fun getTitle(): CharSequence {
        return StringResources.getStr("address")
    }

    /**
     * prepareData must run first. It creates the form and the country selection that initForm
     * reads, and initForm's setText calls need the form to exist so the watchers can store them.
     */
    internal fun update(data: DataPairRequest<DataCountries, DataResultMarketAddress>) {
        prepareData(data)
        initForm()
    }
}
