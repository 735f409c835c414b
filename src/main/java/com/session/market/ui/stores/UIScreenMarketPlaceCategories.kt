/*
 * Lists marketplace categories from the dictionary API as tiles and adds fixed shortcut tiles in
 * front of them. createList copies each server item's "image" into "logo_image", adds a "my
 * stores" tile, adds a hot-kicks tile only in the KICKBACKS app type, and flags every entry as a
 * category. onSelect sends the negative shortcut ids to fixed URLs. Any other id pushes a
 * UIScreenMarketPlace for that category onto the enclosing navigation shell.
 */
package com.session.market.ui.stores

import android.content.Context
import androidx.annotation.Keep
import com.session.core.AppConst
import com.session.core.AppType
import com.session.core.Urls
import com.session.core.extensions.getStr
import com.session.core.interfaces.api
import com.session.core.ui.shell.nav.IScreenHelpOverlay
import com.session.core.ui.shell.nav.overlayByAppData
import com.session.core.ui.shell.nav.searchNavShell
import com.session.market.ui.UIItemRowImageText
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer

@Keep
internal class UIScreenMarketPlaceCategories(context: Context): BaseUIScreenMarkets(context, api.dictionaryApi.marketPlaceCategories, arrayOf()) {
    companion object {
        /**
         * The flag is kept in the companion object, so registration happens once per process
         * rather than once per screen.
         */
        private var isItemRowImageTextRegistered = false
        fun registerItemRowImageText() {
            if (!isItemRowImageTextRegistered) {
                ListVisualizer.Register("SubtypeItemRowImageText", ::UIItemRowImageText)
                isItemRowImageTextRegistered = true
            }
        }
    }

    private fun getFavoritesMarketItem(): DataResultDynamic.DataItemDynamic {
        val element = DataResultDynamic.DataItemDynamic()
        element.subtype = "SubtypeMarketRequestMarketShowcaseV2"
        element.setItemOffset(AppConst.GridPadding1)

        // Special id -2 opens the user's stores
        element.setInteger(-2, "id")
        element.setString(getStr("my_stores"), "name")
        element.setString("ic_category_favorites_png", "logo_image")
        return element
    }
    private fun getHotKicksMarketItem(): DataResultDynamic.DataItemDynamic {
        val element = DataResultDynamic.DataItemDynamic()
        element.subtype = "SubtypeMarketRequestMarketShowcaseV2"
        element.setItemOffset(AppConst.GridPadding1)

        // Special id -3 opens the hot kicks shop
        element.setInteger(-3, "id")
        element.setString(getStr("hot_kicks"), "name")
        element.setString("hot_kicks_img", "logo_image")
        return element
    }

    override fun getInAppUrl(): String = "/marketplace/categories"

    override fun createList(args: Array<Any?>): ArrayList<Any> {
        val list = super.createList(args)

        list.forEach { if (it is DataResultDynamic.DataItemDynamic) {
            // This only touches the server items, because the shortcut tiles are added afterwards
            // with logo_image already set.
            it.setString(it.getString(null, "image"), "logo_image")
        } }

        // Both shortcuts are inserted at index 0, so in the KICKBACKS app the order is hot kicks,
        // then my stores, then the server categories.
        list.add(0, getFavoritesMarketItem())
        if (AppType.KICKBACKS.isCurrent())
            list.add(0, getHotKicksMarketItem())
        // This runs after the inserts so the shortcut tiles get the flag too.
        list.forEach { if (it is DataResultDynamic.DataItemDynamic) {
            it.setBoolean(true, "is_category")
        } }
        return list
    }

   override fun onSelect(id: Int, data: DataResultDynamic.DataItemDynamic) {
       when (id) {
           -3 -> {
               // The -3, -2 and -1 branches match the ids of the shortcut tiles and open fixed
               // routes instead of a category screen.
               Urls.runAnyUrl(context, "/shop/7917")
           }

           -2 -> {
               Urls.runAnyUrl(context, "/shop")
           }

           -1 -> {
               Urls.runAnyUrl(context, "/maps/markets/near")
           }

           else -> {
               // If no navigation shell is found the result is null and the tap does nothing.
               val list = searchNavShell(this)
               list?.addContent(
                   UIScreenMarketPlace(
                       context,
                       id,
                       data.getString(null, "pluralName") ?: data.getString(null, "name")
                   )
               )
           }
       }
   }

    override fun getHelpOverlay(): IScreenHelpOverlay.DataHelpOverlay? = "marketplace".overlayByAppData()

    override fun getTitle(): CharSequence = getStr("market")

}
