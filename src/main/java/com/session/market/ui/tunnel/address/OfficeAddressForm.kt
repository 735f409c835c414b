/*
 * Prefills the country and city of an office address form from the server record of an address,
 * using the same rule as the basket address form. A country is selected only when the server's
 * country id is found in countryList. City name and id are read only after such a match, and with
 * no serverData all three stay null.
 */
package com.session.market.ui.tunnel.address

import com.session.core.data.DataCountries
import com.session.market.data.DataResultMarketAddress

class OfficeAddressForm(
    private val marketId: Int,
    basketAddress: DataResultMarketAddress,
    private val countryList: ArrayList<DataCountries.DataCountry>
) {

    var basketAddress = basketAddress
        private set
    /**
     * Copied from the record once at construction, so later changes to the record are not seen
     * here.
     */
    private var inOffice = basketAddress.inOffice
    var selectedCountry: Int? = null
        private set
    var cityName: String? = null
    var cityId: Int? = null

    init {
        basketAddress.serverData?.apply {
            // Only a country present in the known list is selected
            selectedCountry = this.getInteger(null, "country", "id")?.let { countryId ->
                countryList.firstOrNull { it.id == countryId }?.id
            }
            // City data is taken only together with a matched country.
            selectedCountry?.apply {
                cityName = this@OfficeAddressForm.basketAddress.serverData.getString(null, "city_name")
                cityId = this@OfficeAddressForm.basketAddress.serverData.getInteger(null, "city", "id")
            }
        }
    }
}
