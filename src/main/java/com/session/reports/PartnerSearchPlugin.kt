/*
 * A search plugin entry that opens "/partner/search". ModuleLoader registers it by name and maps
 * that URL to UIScreenPartnerSearch. Whether it is active follows the interface's default.
 */
package com.session.reports

import androidx.annotation.Keep

import com.session.core.extensions.getStr
import com.session.core.interfaces.ISearchPlugin

@Keep
class PartnerSearchPlugin : ISearchPlugin {

    override val title: String
        get() = getStr("partners")

    override val icon: String
        get() = "ic_search_friends_svg"

    override val url: String
        get() = "/partner/search"

    override val sort: Int
        get() = ISearchPlugin.PartnerSort

    override val isActive: Boolean get() = super.isActive
}
