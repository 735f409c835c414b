/*
 * Shows the history rows for one type-sum id, each switched to the big history subtype. When the
 * type is found, its name is placed as a title above the rows. The name is looked up in the
 * type-sum request's list on each build.
 */
package com.session.mlm_privilege.ui

import android.content.Context
import com.session.core.extensions.getStr
import com.session.core.interfaces.api
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIRecycle
import com.garraria.RealSizes
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

class UIScreenPrivilegeHistory(context: Context, private var typeSumId: Int) : BaseScreen(context) {
    private val listView: UISessionRequestRecycle

    private val request = api.MLMPrivilegesApi.getUsersMlmPrivilegeHistory

    init {
        listView = getUIRecycle()
        listView.setCustomGetListFunction { _, args ->
            val list = ArrayList<Any>()
            list.addAll(request.getList(*args))
            for (item in list) {
                // Only dynamic items get the new subtype; any other entries pass through
                // unchanged.
                if (item is DataResultDynamic.DataItemDynamic) {
                    item.subtype = "subtype_mlm_privilege_UIItemPrivilegeTypeSumHistoryBig"
                }
            }

            val listUsersMlmPrivilegeTypeSum = api.MLMPrivilegesApi.getUsersMlmPrivilegeTypeSum.getList(*Request.EmptyArgs)

            // If no type-sum row has this id, or its name is null, no title is added.
            listUsersMlmPrivilegeTypeSum.find {
                it is DataResultDynamic.DataItemDynamic
                        && it.getInteger(null, "id") == typeSumId
            }
                ?.let { it as DataResultDynamic.DataItemDynamic }
                ?.getString(null, "name")
                ?.let {
                    val item = DataItemPrivilegeTitle(it, RealSizes.d16)
                    // Index 0 puts the title above the history rows.
                    list.add(0, item)
                }

            list
        }

        listView.setData(request, typeSumId)
    }

    override fun getInAppUrl(): String {
        return "/mlm_privilege/history/$typeSumId"
    }

    override fun getTitle(): CharSequence? {
        return getStr("more")
    }
}
