/*
 * Lists the user's stores on top of BaseUIScreenMarkets, loading them through the store-list API
 * call with null arguments. A settings icon opens UIScreenStoreSettingsDynamic. onSelect sends the
 * id -1 to the marketplace categories URL and passes every other id to MarketHelper.toMarket.
 * getButtonItemToStores builds a showcase-subtype item that carries that -1 id, with the logo key
 * "my_stores" and an uppercased market name.
 */
package com.session.market.ui.stores

import android.content.Context
import androidx.annotation.Keep
import com.session.core.AppConst
import com.session.core.Urls
import com.session.core.extensions.getStr
import com.session.core.interfaces.api
import com.session.core.toContent
import com.session.core.ui.shell.DataShellIcon
import com.session.market.MarketHelper
import com.garraria.updater.DataResultDynamic
import java.util.Locale

@Keep
class UIScreenStores(context: Context): BaseUIScreenMarkets(context, api.marketApi.getStoreList, api.marketApi.ArgsGetStoreList(null)){
    companion object {
        /**
         * Sentinel id used both by getButtonItemToStores and by onSelect to mark the marketplace
         * entry.
         */
        private const val toMarketplaceId: Int = -1
    }

    override fun getIcons(): ArrayList<DataShellIcon>? {
        return arrayListOf(DataShellIcon("ic_settings_png") {
            toContent(UIScreenStoreSettingsDynamic(context))
        })
    }

    override fun getTitle(): CharSequence {
        return getStr("my_stores")
    }
    override fun getInAppUrl(): String {
        return "/shop"
    }

    override fun createList(args: Array<Any?>): ArrayList<Any> {
        // Returns the base list unchanged.
        val list = super.createList(args)
        return list
    }

    private fun getButtonItemToStores(): DataResultDynamic.DataItemDynamic {
        return DataResultDynamic.DataItemDynamic().apply {
            subtype = "SubtypeMarketRequestMarketShowcaseV2"
            setItemOffset(AppConst.GridPadding1)
            // The id is set both as the property and as the "id" field, so readers of either one
            // see -1.
            id = toMarketplaceId
            setInteger(id, "id")
            setString("my_stores", "logo_image")
            val name = getStr("market")
            // Uppercased with the device's default locale.
            setString(name.uppercase(Locale.getDefault()), "name")
        }
    }

    override fun onSelect(id: Int, data: DataResultDynamic.DataItemDynamic) {
        if(id == toMarketplaceId) {
            Urls.runAnyUrl(context, "/marketplace/categories")
        } else {
            MarketHelper.toMarket(context, id, 0, data)
        }
    }
}
