/*
 * A white vertical panel with two spinners lets the user pick a country and then a city within it.
 * The picks are kept in public selection fields and reported through two optional callbacks. The
 * country spinner opens a country picker only when more than one country is supported. The city
 * spinner opens the city picker for the chosen country, or the country picker first when none is
 * chosen. updateUI rebuilds the selection from selectedCountryId and supportedCountryList, so
 * callers fill both before calling it.
 */
package com.session.market.ui.tunnel.address

import android.content.Context
import android.graphics.Color
import android.widget.LinearLayout

import com.session.core.data.DataCountries
import com.session.core.data.DataResultCities
import com.session.core.extensions.getStr
import com.session.core.extensions.click
import com.session.core.interfaces.ICoreUiHelper
import com.session.core.interfaces.coreUi
import com.session.core.ui.UIEditor
import com.session.core.ui.UISpinner
import com.garraria.RealSizes
import com.garraria.shorts.LPL

class UIPlaceSelectorGroup(context: Context, private val request: ICoreUiHelper.DataCountriesRequest) : LinearLayout(context) {
    private val spinnerCountry: UISpinner
    private val spinnerCity: UISpinner
    /**
     * Its size decides whether the country spinner is enabled and whether the country dialog opens
     * at all.
     */
    val supportedCountryList: ArrayList<DataCountries.DataCountry> = ArrayList()
    var selectedCountry: DataCountries.DataCountry? = null
    var selectedCountryId: Int? = null
    var selectedCityId: Int? = null
    var selectedCityName: String? = null

    var onCountrySelectedCallback:((DataCountries.DataCountry) -> Unit)? = null
    var onCitySelectedCallback:((DataResultCities.DataCity?) -> Unit)? = null

    private fun setupCountrySelector() {
        // With zero or one supported country there is nothing to choose, so the spinner is
        // disabled and dimmed to half opacity.
        if (supportedCountryList.size > 1) {
            spinnerCountry.isEnabled = true
            spinnerCountry.alpha = 1f
        } else {
            spinnerCountry.isEnabled = false
            spinnerCountry.alpha = 0.5f
        }
    }

    private fun showSelectCityDialog() {
        selectedCountryId?.also { selectedCountryId ->
            coreUi.selectCityForFixedCountry(context, selectedCountryId, request) { dataCity ->
                if (dataCity.id != this.selectedCityId) {
                    this.selectedCityId = dataCity.id
                    this.selectedCityName = dataCity.name
                    spinnerCity.setText(selectedCityName)
                    onCitySelectedCallback?.invoke(dataCity)
                }
            }
        }
    }

    private fun showSelectCountryDialog(selectCity: Boolean) {
        if (supportedCountryList.size > 1) {
            coreUi.selectCountry(context, request) { country ->
                if (country.id != selectedCountryId) {
                    selectedCountry = country
                    selectedCountryId = country.id
                    selectedCityId = null
                    selectedCityName = null
                    spinnerCountry.setText(country.name)
                    spinnerCity.setText("")
                    onCountrySelectedCallback?.invoke(country)
                    onCitySelectedCallback?.invoke(null)
                }
                // This check sits outside the change test, so a dialog opened from the city
                // spinner still moves on to city selection even if the same country was picked
                // again.
                if (selectCity) {
                    showSelectCityDialog()
                }
            }
        }
    }

    internal fun updateUI() {
        var selectCountry = false

        // A stored id that is not in the list gives null: with id 5 and list ids 1 and 2, no
        // country stays selected.
        selectedCountry = selectedCountryId?.let { id -> supportedCountryList.firstOrNull { it.id == id } }
        if (selectedCountry == null) {
            selectCountry = true
        }
        // With exactly one supported country, that country is forced as the selection: list [7]
        // with stored id 3 selects 7 and clears the city.
        if (supportedCountryList.size == 1 && supportedCountryList[0].id != selectedCountry?.id) {
            selectedCountry = supportedCountryList[0]
            selectCountry = true
        }
        // The city no longer matches the country, so it is cleared
        if (selectCountry) {
            selectedCityId = null
            selectedCityName = ""
        }
        setupCountrySelector()
        // The id is rewritten from the resolved country, so a stale id that matched nothing
        // becomes null.
        selectedCountry?.also {country ->
            selectedCountry = country
            selectedCountryId = country.id
            spinnerCountry.setText(country.name ?: "")
        } ?: run {
            selectedCountry = null
            selectedCountryId = null
            spinnerCountry.setText("")
        }
        spinnerCity.setText(selectedCityName ?: "")
    }

    init {
        spinnerCountry = UISpinner(context).apply {
            setHintText(getStr("country"))
            setupTheme(UIEditor.Theme.BLACK)
            click {
                showSelectCountryDialog(false)
            }
        }
        spinnerCity = UISpinner(context).apply {
            setHintText(getStr("city"))
            setupTheme(UIEditor.Theme.BLACK)
            click {
                // Without a country the city picker has no country id, so the country dialog opens
                // first and then chains into the city dialog.
                if (selectedCountryId != null) {
                    showSelectCityDialog()
                } else {
                    showSelectCountryDialog(true)
                }
            }
        }
        setBackgroundColor(Color.WHITE)
        orientation = VERTICAL
        addView(spinnerCountry, LPL.createMW().margins(RealSizes.d16, RealSizes.d16, RealSizes.d16).get())
        addView(spinnerCity, LPL.createMW().margins(RealSizes.d16, 0, RealSizes.d16, RealSizes.d5).get())
    }
}
