/*
 * Most helpers here cast the receiver to View to reach its shell's search component, and do
 * nothing when that fails. setDefaultFilter installs a case-insensitive substring filter on a
 * list, which keeps a section header only when an item under it matches.
 */
@file:JvmName("IScreenFilterKt")

package com.session.core.ui.shell.nav

import android.view.View
import com.session.core.data.DataItemNoDataFix
import com.session.core.extensions.getStr
import com.garraria.recycle.UIArrayRecycle

fun IScreenFilter.initSearchText(filter:String?) {
    // Keyed view tag holding the initial search text
    (this as? View)?.setTag(-352321536, filter)
}

fun IScreenFilter.openSearch(isAll: Boolean){
    (this as? View)?.searchNavShell()?.componentSearch?.showFrameSearchVisible(this, isAll)
}

fun IScreenFilter.closeSearch(isAll: Boolean){
    (this as? View)?.searchNavShell()?.componentSearch?.closeFrameSearchVisible(isAll)
}

/**
 * False when the search component can't be reached.
 */
fun IUIPanelFilterSettings.closeSearchSettings(isAll: Boolean):Boolean{
    return ((this as? View)?.searchNavShell()?.componentSearch?.closeFrameSearchSettingsVisible(isAll) ?: false)
}

fun IScreenFilter.setupFilterText(data: String){
    (this as? View)?.searchNavShell()?.componentSearch?.setupFilterText(data)
}

fun IScreenFilter.updateHint(){
    (this as? View)?.searchNavShell()?.componentSearch?.updateHint()
}

@JvmOverloads
fun IScreenFilter?.setDefaultFilter(listView: UIArrayRecycle, str: String?, strRetriever:(Any) ->List<String?>?={ listOf(it.toString()) }, noDataText:String=getStr("no_data"), sectionFinder:(Any) -> Boolean={ false }){
    // Null text clears the filter.
    if (str == null) {
        listView.setFilter(null)
        return
    }
    // Holds the last section header not yet emitted, which is added to result just before the
    // first match under it. Section items themselves are always rejected.
    var lastSection:Any?=null
    listView.setFilter(object : UIArrayRecycle.IFilterWithNoData {
        override fun isFilterOk(result: MutableList<Any?>, obj: Any): Boolean {
            if (sectionFinder(obj)) {
                lastSection = obj
                return false
            }
            // Example with str "an": after SectionA is stored, apple is rejected, then banana
            // matches, so SectionA is added once and banana is accepted. Null strings never match.
            val strResult = strRetriever(obj)?.firstOrNull {
                val res = it?.contains(str, true) == true
                if (res) lastSection?.let {
                    result.add(it)
                    lastSection = null
                }
                res
            }
            return strResult != null
        }

        override fun getNoDataObj(): Any = DataItemNoDataFix(noDataText)
    })
}
