/*
 * Loads the language list with a GET to the language endpoint and shows each item as a
 * horizontally centred text row. The response's items array becomes the list, keyed by id. Results
 * are always saved and cached as a solid file, and the list has no paging and no update arguments.
 * Before each load, sendSync makes sure locales are cached. The row whose id matches the profile's
 * cached language id is drawn in medium accent style.
 */
package com.session.api.other

import android.content.Context
import android.view.Gravity
import com.session.core.CoreConst
import com.session.core.api.RequestLocales
import com.session.core.api.requestProfile
import com.session.core.drawable.DrawableLine
import com.session.core.extensions.setBackgroundSafe
import com.session.core.interfaces.IDictionaryApi
import com.session.core.utils.PaintsSessia
import com.session.core.utils.accent
import com.session.core.utils.medium
import com.garraria.RealSizes
import com.garraria.chars
import com.garraria.setting.SettingHelper
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.DynamicRelativeLayout
import com.garraria.updater.EMethod
import com.garraria.updater.int_

class RequestLanguages : IDictionaryApi.IRequestLanguages() {

    init {
        // Tells the base class to read list entries from the response's items array.
        setArrayName("items", true)
    }

    override fun getUrl(vararg args: Any?) = CoreConst.Domain() + "language"
    override fun createItemView(context: Context) = object : DynamicRelativeLayout(context) {
        override fun init(context: Context) {
            setBackgroundSafe(DrawableLine(RealSizes.d16, RealSizes.d16, false, 0xffF2F2F2.toInt()))
            textView.gravity = Gravity.CENTER_HORIZONTAL
            setPadding(0, RealSizes.d5, 0, RealSizes.d5)
            PaintsSessia.SetBlack(textView, 16)
        }

        override fun setData(data: DataResultDynamic.DataItemDynamic) {
            // the language chosen in the profile is shown highlighted
            val selId = requestProfile.cacheData?.language?.id
            textView.text = data.getString("", "name").let {
                // When the profile has no cached data, selId is null and no row is highlighted.
                if (selId == data.int_("id")) chars().medium().accent().text(it) else it
            }
        }
    }

    override fun getList(vararg args: Any) = createList("id", "items")

    override fun isNeedSave(vararg args: Any?): Boolean {
        return true
    }

    override fun sendSync(vararg args: Any?): DataResultDynamic {
        // Locales are loaded inline only when none are cached, so later loads skip this step.
        if (!RequestLocales.hasCache()) RequestLocales.SendInline()
        return super.sendSync(*args)
    }

    override fun setupStorage(storage: SettingHelper.Storage<DataResultDynamic>, vararg args: Any) {
        storage.cacheType = SettingHelper.CacheType.SolidFile
    }

    /**
     * The list is a single page, so no further loads are requested.
     */
    override fun hasMore(vararg args: Any): Boolean {
        return false
    }

    override fun getMethod(vararg args: Any?): EMethod {
        return EMethod.Get
    }

    override fun getUpdateArgs(vararg args: Any) = emptyArray<Any>()

    override fun getContainer(vararg args: Any?): Any? {
        return null
    }

    override fun getDownUpdateArgs(vararg args: Any): Array<Any> {
        return emptyArray()
    }
}
