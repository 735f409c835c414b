/*
 * Runs a picker screen that first lists countries and then searches cities within the chosen
 * country, handing the pick to the caller's callbacks. Typing, clearing, location arrival and list
 * clicks all go through setQueryParams, which keeps the current query, country and coordinates. It
 * then refreshes the header through setCountryParams and, when the inputs have changed, loads the
 * list through a Runnable that runs at once or after a delay. Country rows come from the cached
 * countriesRequest and are filtered locally. City rows come from a separate dictionary request
 * keyed by country, query and coordinates.
 */
package com.session.core_ui.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.components.setRequest
import com.session.core.data.DataCityCountry
import com.session.core.data.DataCountries
import com.session.core.data.DataItemNoDataFix
import com.session.core.data.DataResultCities
import com.session.core.drawable.DrawableLine
import com.session.core.extensions.addTextWatcher
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.visible
import com.session.core.interfaces.getApi
import com.session.core.interfaces.ICoreUiHelper
import com.session.core.interfaces.IDictionaryApi
import com.session.core.interfaces.IMapsHelper
import com.session.core.ui.ResourceImageLayout
import com.session.core.ui.UIEditor
import com.session.core.ui.UIItemCountry
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.IKeyboardCloserExcludeView
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenTopbarBackgroundOffset
import com.session.core.utils.PaintsSessia
import com.garraria.ArgumentHasher
import com.garraria.CharsStyler
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.modules.Helpers
import com.garraria.parser.ParserUtils
import com.garraria.recycle.UIArrayRecycle
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request
import kotlinx.coroutines.launch

/**
 * Passing onSelectedCountry puts the screen in country mode: init then clears countryId and
 * onSelectedCity, and a country click returns that country instead of opening its cities.
 */
@SuppressLint("ResourceType", "ViewConstructor", "SetTextI18n")
internal class UIScreenCitySelectorV2(
    context: Context,
    private var countryId: Int?,
    private val canChangeCountry: Boolean,
    private val countriesRequest: ICoreUiHelper.DataCountriesRequest,
    private var onSelectedCountry: ((DataCountries.DataCountry)->Unit)?,
    private var onSelectedCity: ((DataResultCities.DataCity)->Unit)?,
    private val closeCallback: ()->Unit
): BaseScreen(context), IScreenTopbarBackgroundOffset, IKeyboardCloserExcludeView {

    /**
     * Draws an X from corner to corner inside its padding, so the padding set on crossView decides
     * how large the cross is within its 48 by 40 box.
     */
    private class CrossView(context: Context): View(context) {
        override fun onDraw(canvas: Canvas) {
            Paints.StrokePaint.apply {
                strokeWidth = RealSizes.f1
                color = 0xff999999.toInt()
            }.let {
                canvas.drawLine(paddingLeft.toFloat(), paddingTop.toFloat(), measuredWidth.toFloat() - paddingRight, measuredHeight.toFloat() - paddingBottom, it)
                canvas.drawLine(paddingLeft.toFloat(), measuredHeight.toFloat() - paddingBottom, measuredWidth.toFloat() - paddingRight, paddingTop.toFloat(), it)
            }
        }
    }
    /**
     * The title is "country" only when there is no country and no city callback, which is the
     * state init leaves in country mode.
     */
    override fun getTitle(): CharSequence {
        return getStr(
            if(countryId == null && onSelectedCity == null) "country"
            else "city"
        )
    }

    override fun hasSupportButton(): Boolean {
        return false
    }

    companion object {
        /**
         * These are shared by every instance, so a new screen starts its city search with the
         * coordinates of the last query of any earlier screen.
         */
        private var lastLat: Float? = null
        private var lastLon: Float? = null
    }

    private var runnable: Runnable? = null
    private var lastHash: Int? = null
    private var lastCountryHash: Int? = null
    /**
     * The location lookup starts when the screen is built, but only init in country mode awaits
     * it; it is null when no IMapsHelper is registered.
     */
    private val myLocationDeferred = Helpers.get(IMapsHelper::class.java)?.getMyLocationAsync(context)

    private var query: String = ""
    private var lon: Float? = lastLon
    private var lat: Float? = lastLat

    private val itemCountryView = UIItemCountry(context)
    private val crossView = CrossView(context).apply {
        setPadding(RealSizes.d16, RealSizes.d13, RealSizes.d18, RealSizes.d13)
        // Clearing the query and the country takes the screen back to the country list and keeps
        // the coordinates.
        click {
            setQueryParams("", null, lon, lat, false)
        }
    }
    private val stateTitleView = TextView(context).also {
        PaintsSessia.SetGray(it, 15)
    }
    private val searchFieldView = UIEditor(context).apply {
        setupTheme(UIEditor.Theme.BLACK)
        setDisabledLine()
        addTextWatcher {
            // Typing passes true for debounce, but setQueryParams only delays city searches;
            // country filtering runs at once.
            setQueryParams(it.toString(), countryId, lon, lat, true)
        }
    }
    private val searchContainer = RelativeLayout(context).apply {
        setBackgroundSafe(DrawableLine(RealSizes.d14, RealSizes.d14, false, 0xfff1f0f8.toInt()).apply {
            heightLine = RealSizes.d2
        })
        addView(itemCountryView, LPR.create(RealSizes.d40).marginTop(RealSizes.d5).get())
        addView(crossView, LPR.create(RealSizes.d48, RealSizes.d40).marginTop(RealSizes.d5).marginRight(RealSizes.d5).right().get())
        addView(stateTitleView, LPR.createWrap().below(itemCountryView).margins(RealSizes.d16, RealSizes.d8).get())
        addView(searchFieldView, LPR.createMW().below(stateTitleView).margins(RealSizes.d16, -RealSizes.d8, RealSizes.d50, -RealSizes.d7).get())
        addView(ResourceImageLayout(context).apply {
            setResource("ic_search_white_svg", false)
            svgColor = 0xff999999.toInt()
        }, LPR.create(RealSizes.d21, RealSizes.d21).right().below(stateTitleView).margins(0, RealSizes.d7, RealSizes.d16).get())
    }
    private val listView = UISessionRequestRecycle(context).apply {
        setOnlyChangeAll(true)
        setCustomGetListFunction { request, args ->
            val list = let {
                if(request is IDictionaryApi.IRequestCountries) {
                    (request
                        .getCacheData(*args)
                        ?.countries
                        ?.let {
                            ArrayList(it)
                        }
                        ?: ArrayList<DataCountries.DataCountry>())
                            .also {
                                // the selected country goes to the top of the list
                                if (countryId != null) {
                                    // For example, with countryId 5 and a cached list [3, 5, 8],
                                    // the list becomes [5, 3, 8]; with no match it stays
                                    // unchanged.
                                    it.find {
                                        it.id == countryId
                                    }?.also { country ->
                                        it.remove(country)
                                        it.add(0, country)
                                    }
                                }
                            }

                }
                else request
                    .getList(*args)
                    .also {
                        // Each dynamic row gets this subtype, replacing any it already had.
                        it.forEach { value ->
                            (value as? DataResultDynamic.DataItemDynamic)?.subtype = "DialogCitiesSubtypeItemCityV3"
                        }
                    }
            }
            // An empty result only turns into the no-data row once the request has cached data, so
            // an empty list before the first load stays empty.
            if(list.isEmpty() && request is Request<*> && request.hasCache(*args)) {
                arrayListOf(DataItemNoDataFix())
            } else list
        }
        setOnItemClick { _, position, value ->
            if(value is DataCountries.DataCountry) {
                // also returns the non-null callback, so the elvis branch runs only when there is
                // no country callback; the lambda is called at once and switches to that country's
                // cities.
                onSelectedCountry?.also {
                    it.invoke(value)
                    closeCallback.invoke()
                } ?: {
                    setQueryParams("", value.id, lon, lat, false)
                }()
            }
            else if(value is DataResultDynamic) {
                value.toString().let {
                    try {
                        // The row's text form is parsed into a fresh DataCity; if parsing fails or
                        // throws, the result is null and the click does nothing.
                        DataResultCities.DataCity::class.java.newInstance()
                            .takeIf { city -> ParserUtils.JSONParser.ParseText(city, it) }
                    }
                    catch (t: Throwable) {
                        t.printStackTrace()
                        null
                    }
                }
                    ?.also { city ->
                        onSelectedCity?.also {
                            it.invoke(city.apply {
                                // Any country the parsed city carried is replaced by one that
                                // holds only the current countryId.
                                country = DataCityCountry().apply {
                                    id = countryId
                                }
                            })
                        }
                        // The screen closes after every successful parse, even when no city
                        // callback is set.
                        closeCallback.invoke()
                    }
            }
        }
    }

    init {
        if(onSelectedCountry != null) {
            countryId = null
            onSelectedCity = null

            // The location is fetched in country mode too; countryId is null here, so the country
            // list hash ignores the coordinates, and they only become lastLat and lastLon for
            // later screens.
            launch {
                myLocationDeferred
                    ?.await()
                    ?.also {
                        setQueryParams(
                            query,
                            countryId,
                            it.longitude.toFloat(),
                            it.latitude.toFloat(),
                            false,
                        )
                    }
            }
        }

        setBackgroundColor(0xffffffff.toInt())

        addView(searchContainer, LPR.createMW().marginTop(RealSizes.d8).get())

        val listTitleView = TextView(context).apply {
            PaintsSessia.SetBlack(this, 13)
            text = getStr("or_select_from_the_list_below")
        }
        addView(listTitleView, LPR.createWrap().below(searchContainer).margins(RealSizes.d16, RealSizes.d3, RealSizes.d10).get())

        addView(listView, LPR.create().below(listTitleView).marginTop(RealSizes.d6).get())

        // Runs on countriesRequest; when its data arrives, the callback reapplies the current
        // state. The list hash is usually unchanged then, but the country hash changes because it
        // includes hasCache.
        setRequest(
            countriesRequest.request,
            countriesRequest.args
        ) {
            setQueryParams(query, countryId, lon, lat, false)
        }.also {
            it.setNeedFirstRequest(false)
            it.setTransparentProgress()
        }
    }

    /**
     * The header depends on the country id and on whether the countries cache exists, so both go
     * into the hash; nothing is redrawn while both stay the same.
     */
    private fun setCountryParams(countryId: Int?) {
        val request = countriesRequest.request
        val args = countriesRequest.args

        ArgumentHasher.Get(
            countryId,
            request.hasCache(*args),
        ).also {
            if(lastCountryHash != it) {
                lastCountryHash = it

                val country = countryId?.let {
                    (request
                        .getCacheData(*args) as DataCountries?)
                        ?.countries
                        ?.find {
                            it.id == countryId
                        }
                }
                // The header row hides only when no country is set. With a country id but no
                // cached countries, the row shows without new data until the cache arrives and the
                // changed hash runs this again.
                if(country == null && countryId == null) {
                    itemCountryView.gone()
                    crossView.gone()
                }
                else {
                    country?.also {
                        itemCountryView.setData(0, country)
                    }
                    itemCountryView.visible()
                    if(canChangeCountry) crossView.visible()
                    else crossView.gone()
                }

                if(countryId != null) {
                    stateTitleView.text = getStr("city")
                    searchFieldView.setHint(CharsStyler.create()
                        .appendWithSize(getStr("enter_the_name_of_the_city"), 13)
                        .get()
                    )
                }
                else {
                    stateTitleView.text = getStr("country")
                    searchFieldView.setHint(CharsStyler.create()
                        .appendWithSize(getStr("enter_the_name_of_the_country"), 13)
                        .get()
                    )
                }
            }
        }
    }

    /**
     * The query is compared and sent in normalized form: "  Paris " becomes "paris".
     */
    private fun setQueryParams(query: String, countryId: Int?, lon: Float?, lat: Float?, debounce: Boolean) {
        val query = query.trim().lowercase()
        // Only city searches, which go to a remote request, wait for a pause in typing; country
        // filtering runs on cached data and needs no delay.
        val debounce = countryId != null && debounce

        this.query = query
        this.countryId = countryId
        this.lon = lon
        this.lat = lat

        // The companion fields are written on every call, so a null coordinate also clears them
        // for future screens.
        lastLat = lat
        lastLon = lon

        setCountryParams(countryId)

        // The country hash leaves out coordinates, so new location data alone does not reload the
        // country list, while any change of coordinates restarts a city search.
        val hash = if(countryId == null) ArgumentHasher.Get("countries", query)
                    else ArgumentHasher.Get("cities", query, countryId, lon, lat)
        if(lastHash != hash) {
            lastHash = hash

            // When the typed text differs from its normalized form, the field is rewritten; "Paris
            // " is shown as "paris".
            if(searchFieldView.getText().toString() != query) {
                searchFieldView.setText(query)
            }

            // Any load still waiting from an earlier keystroke is dropped, so only the latest
            // query reaches the list.
            runnable?.also {
                removeCallbacks(it)
            }

            if(countryId == null) {
                runnable = Runnable {
                    listView.resetData()
                    listView.setFilter(object : UIArrayRecycle.IFilterWithNoData {
                        override fun isFilterOk(list: List<Any?>?, value: Any?): Boolean {
                            if(value !is DataCountries.DataCountry) return false

                            // Names match case-insensitively anywhere in the name, an empty query
                            // lets every country through, and a missing countriesRequest.filter
                            // accepts everything.
                            return (query.isEmpty() || value.name?.contains(query, true) == true)
                                    && countriesRequest.filter?.invoke(value) ?: true
                        }

                        override fun getNoDataObj(): Any {
                            return DataItemNoDataFix()
                        }
                    })
                    // The list is rebound only when it was showing another request, such as
                    // cities, and a network update runs only when the countries are not in memory
                    // cache.
                    if(listView.request != countriesRequest.request) {
                        listView.setData(countriesRequest.request, *countriesRequest.args)
                    }

                    if(!countriesRequest.request.hasMemoryCacheData(*countriesRequest.args)) {
                        listView.requestUpdate()
                    }
                }
            }
            else {
                runnable = Runnable {
                    listView.resetData()
                    listView.setFilter(null)
                    listView.setData(
                        getApi().dictionaryApi.requestCitiesV2,
                        countryId,
                        query,
                        lat,
                        lon,
                    )
                    listView.requestUpdate()
                }
            }

            // Without debounce the load runs on the calling thread at once; otherwise it runs 500
            // ms later unless a newer call removes it.
            if(!debounce) {
                runnable
                    ?.also {
                        it.run()
                    }
            }
            else postDelayed(runnable, 500)
        }
    }

    /**
     * The screen reports itself as excluded for every query to IKeyboardCloserExcludeView.
     */
    override fun isExcluded(): Boolean {
        return true
    }
}
