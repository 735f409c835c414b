/*
 * Loads a country list over HTTP, keeps it in a file cache and shows it either as title rows or in
 * a selection dialog. getList and the dialog both read the cached DataCountries back through
 * getCacheData, so they show what an earlier load saved.
 */
package com.session.api.other

import android.content.Context
import com.session.core.Core
import com.session.core.api.RequestUtil
import com.session.core.api.getRequestProfile
import com.session.core.data.DataCountries
import com.session.core.data.DataItemNoDataFix
import com.session.core.data.DataItemTitleCenter
import com.session.core.dialog.DialogRequestList
import com.session.core.dialog.DialogWidth
import com.session.core.extensions.getStr
import com.session.core.interfaces.IDictionaryApi
import com.session.core.utils.Language
import com.garraria.RealSizes
import com.garraria.setting.SettingHelper
import com.garraria.updater.EMethod
import com.garraria.updater.Request

abstract class BaseRequestCountries(name: String) : IDictionaryApi.IRequestCountries(name) {
    /**
     * Each cached country becomes a centered title row whose id is the country id converted with
     * toInt(). When there is no cache or no countries, the list holds one no-data placeholder
     * instead.
     */
    override fun getList(vararg args: Any): ArrayList<*> {
        val list = ArrayList<Any>()
        val data = getCacheData(*args)
        data?.countries?.forEach {
            list.add(DataItemTitleCenter(it.id.toInt(), it.name, -1, RealSizes.intSize40, true, 14))
        }
        if (list.isEmpty())
            list.add(DataItemNoDataFix())
        return list
    }

    override fun getUpdateArgs(vararg args: Any): Array<Any> {
        return arrayOf(*args)
    }

    override fun getDownUpdateArgs(vararg args: Any): Array<Any> {
        return Request.EmptyArgs
    }

    /**
     * A non-OK status, a missing list or zero countries all count as failure.
     */
    override fun isSuccess(result: Request.Response<DataCountries>): Boolean {
        return if (result.data.isHttpOk()) {
            val countries = result.data.countries
            countries != null && countries.size > 0
        } else false
    }

    override fun hasMore(vararg args: Any?): Boolean {
        return false
    }

    abstract fun getUrl(vararg args: Any?): String

    protected override fun getDomainArgsCount(): Int {
        return 1
    }

    protected override fun setupStorage(storage: SettingHelper.Storage<DataCountries>, vararg args: Any?) {
        super.setupStorage(storage, *args)
        // This is set after super.setupStorage, so it overrides any cache type the base setup
        // chose.
        storage.cacheType = SettingHelper.CacheType.SolidFile
    }

    override fun showFilteredDialog(context: Context, onSelect: (DataCountries.DataCountry) -> Unit) {
        // One language code serves both the cache lookup inside the list function and the request
        // args.
        val language = Language.code()
        DialogRequestList(context).apply {
            show()
            setTitle(getStr("select_country"))
            setWidthStyle(DialogWidth.Medium)
            listView.setCustomGetListFunction { _, _ ->
                val list = ArrayList<DataCountries.DataCountry>(getCacheData(language)?.countries ?: arrayListOf())
                val countryId = getRequestProfile().cacheData?.country?.id
                val dataCountry = list.find { it.id == countryId }
                if (dataCountry != null) {
                    list.remove(dataCountry)
                    list.add(0, dataCountry)
                }
                list
            }
            listView.setOnItemClick { _, _, item ->
                if (item is DataCountries.DataCountry) {
                    // Only country items close the dialog and reach onSelect.
                    hide()
                    onSelect.invoke(item)
                }
            }
            setDataFiltered(this@BaseRequestCountries, Request.Args(language), RealSizes.intSize400, true, null)
        }
    }

    protected override fun isNeedSave(vararg args: Any?): Boolean {
        return true
    }

    protected override fun sendSync(vararg args: Any?): DataCountries {
        val url = getUrl(*args)
        // The text transform wraps its input as the value of a countries key, which matches the
        // field the rest of this class reads.
        return RequestUtil.Load(
            javaClass.simpleName,
            DataCountries::class.java,
            url,
            EMethod.Get,
            null,
            false,
            { s -> "{\"countries\":$s}" },
            null,
            Core.token.get(),
            true
        )
    }

    override fun getCacheType(): Int {
        return 2
    }
}
