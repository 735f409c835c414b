/*
 * Declares the shared UI toolkit: pickers for country, city and date, list placeholders,
 * online-status drawing, avatar panels, countdown and play views, and a searchable request dialog.
 * The picker methods take a DataCountriesRequest, which by default is the dictionary countries
 * request in the current language code, with an optional filter.
 */
package com.session.core.interfaces

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import com.session.core.data.DataCountries
import com.session.core.data.DataResultCities
import com.session.core.dialog.AbstractTitleDialogView
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.utils.Language
import com.garraria.RealSizes
import com.garraria.updater.IListRequest
import java.util.Date

interface ICoreUiHelper {

    fun selectCountry(context: Context, request: DataCountriesRequest = defaultCountriesRequest, callback: (DataCountries.DataCountry) -> Unit)

    /**
     * countryId defaults to null here, unlike selectCityForFixedCountry, which requires one.
     */
    fun selectCity(context: Context, countryId: Int? = null, request: DataCountriesRequest = defaultCountriesRequest, callback: (DataResultCities.DataCity) -> Unit)

    fun selectCityForFixedCountry(context: Context, countryId: Int, request: DataCountriesRequest = defaultCountriesRequest, callback: (DataResultCities.DataCity) -> Unit)

    fun showDialogCalendar(context: Context, initialDate: Date? = null, callback: (Date) -> Unit): IDialogCalendar

    /**
     * One text with one nested container
     */
    fun createDataItemNoDataTextBadge(text: String?, badgeText: String?, topOffset: Int = defaultTopOffsetOfDataItemNoDataTextBadge, listener: View.OnClickListener? = null): IListRequest.IdentifiedItem

    fun createIsOnlineDrawer(): IIsOnlineDrawer

    /**
     * Shows at most five avatars, with borders, unless told otherwise.
     */
    fun createUIPanelMultipleAvatars(context: Context, maxCount: Int = 5, drawBorders: Boolean = true): IUIPanelMultipleAvatars

    fun createUICountDown(context: Context): IUICountDown

    fun createUIPlay(context: Context): IUIPlay

    /**
     * limit defaults to 2, and the title defaults to the localized search string.
     */
    fun showDialogQueryableRequest(context: Context, countriesRequest: IListRequest, args: Array<Any>, limit : Int = 2, title: String = getStr("search"), callback: (Any) -> Unit): AbstractTitleDialogView

    class DataCountriesRequest(
        val request: IDictionaryApi.IRequestCountries,
        val args: Array<Any>,
        val filter: ((DataCountries.DataCountry) -> Boolean)? = null
    )

    interface IDialogCalendar {
        fun setDate(date: Date?)
        fun setCallback(callback: (Date) -> Unit)
    }

    interface IIsOnlineDrawer {
        fun setData(lastVisit: Date? = null, lastVisitRaw: String? = null, isOnline: Boolean? = null)
        fun draw(canvas: Canvas, view: View? = null, rect: Rect? = null, scale: Float? = null)
    }

    companion object {

        /**
         * This is a getter, not a stored value, so each use builds a new request with the language
         * code current at that moment.
         */
        val defaultCountriesRequest get() = DataCountriesRequest(
            request = api.dictionaryApi.requestCountries,
            args = Args(Language.code()),
        )

        /**
         * Read once when the companion initializes, so a later change to RealSizes.d32 is not
         * picked up.
         */
        val defaultTopOffsetOfDataItemNoDataTextBadge: Int = RealSizes.d32

    }

}
