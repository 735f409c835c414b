/*
 * Holds the editable fields of a delivery address form, prefilled from the server record of an
 * existing address. The init block reads the record's serverData only once, at construction. It
 * picks the country only when the server's country id is in countryList. City name and id are read
 * only when a country was picked, while the other fields are read whenever serverData exists. With
 * no serverData every field stays null, and outside code can then change the mutable fields but
 * cannot reassign basketAddress or selectedCountry.
 */
package com.session.market.ui.tunnel.address

import com.session.core.data.DataCountries
import com.session.market.data.DataResultMarketAddress

class BasketAddressForm(
    private val marketId: Int,
    basketAddress: DataResultMarketAddress,
    private val countryList: ArrayList<DataCountries.DataCountry>
) {

    /**
     * Declared before init, so the init block can already read the record through this property.
     */
    internal var basketAddress = basketAddress
        private set
    /**
     * Id of the matched country, or null when the server gave none or gave one missing from
     * countryList.
     */
    internal var selectedCountry: Int? = null
        private set

    internal var cityName: String? = null
    internal var cityId: Int? = null
    internal var fullName: String? = null
    internal var postCode: String? = null
    internal var phone: String? = null
    internal var street: String? = null
    internal var buildingNumber: String? = null
    internal var flatNumber: String? = null
    internal var email: String? = null

    init {
        basketAddress.serverData?.apply {
            // Only a country present in the known list is selected
            selectedCountry = this.getInteger(null, "country", "id")?.let { countryId ->
                countryList.firstOrNull { it.id == countryId }?.id
            }

            // For example, a server country id of 7 with no entry 7 in countryList leaves both
            // city fields null.
            selectedCountry?.apply {
                cityName = this@BasketAddressForm.basketAddress.serverData.getString(null, "city_name")
                cityId = this@BasketAddressForm.basketAddress.serverData.getInteger(null, "city", "id")
            }

            fullName = this@BasketAddressForm.basketAddress.serverData.getString(null, "full_name")
            postCode = this@BasketAddressForm.basketAddress.serverData.getString(null, "post_code")
            phone = this@BasketAddressForm.basketAddress.serverData.getString(null, "phone")
            street = this@BasketAddressForm.basketAddress.serverData.getString(null, "street")
            // Server keys differ from field names here: "home_number" fills buildingNumber and
            // "room" fills flatNumber.
            buildingNumber = this@BasketAddressForm.basketAddress.serverData.getString(null, "home_number")
            flatNumber = this@BasketAddressForm.basketAddress.serverData.getString(null, "room")
            email = this@BasketAddressForm.basketAddress.serverData.getString(null, "email")
        }
    }
}
