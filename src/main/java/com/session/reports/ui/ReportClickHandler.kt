/*
 * Routes a tap on a report row to exactly one action, tried in a fixed order: a filter screen when
 * the row carries a filterId, otherwise a nested report screen when it has children, otherwise its
 * link. Each try method returns true once it has claimed the row, which stops the later tries.
 */
package com.session.reports.ui

import android.content.Context
import com.session.core.toContent
import com.session.core.Urls
import com.garraria.updater.DataResultDynamic

object ReportClickHandler {
    private fun tryClickChildren(context: Context, rowData: DataResultDynamic.DataItemDynamic): Boolean {
        // A row counts as having children through either the hasChilds flag or a non-empty childs
        // list; a missing length is treated as 0.
        if (rowData.getBoolean(false, "hasChilds") == true || (rowData.getLength(0, "childs") ?: 0) > 0) {
            UIScreenReports(context, rowData.getString(null, "id"), rowData.getInteger(null, "accountId"), rowData).toContent()

            return true
        }
        return false
    }

    private fun tryClickFilter(context: Context, rowData: DataResultDynamic.DataItemDynamic): Boolean {
        val filterId = rowData.getInteger(null, "filterId") ?: return false
        UIScreenFilter(context, filterId, rowData.getString(null, "name"), rowData.getString(null, "id"), rowData.getInteger(null, "accountId")).toContent()

        return true
    }

    private fun tryClickLink(context: Context, rowData: DataResultDynamic.DataItemDynamic): Boolean {
        // A present but blank link still returns true, so the row is claimed without opening
        // anything.
        val link = rowData.getString(null, "link") ?: return false
        if (link.isNotBlank()) {
            Urls.runAnyUrl(context, link)
        }

        return true
    }

    fun reportClick(context: Context, data: DataResultDynamic.DataItemDynamic) {
        if (!tryClickFilter(context, data)) {
            if (!tryClickChildren(context, data)) {
                tryClickLink(context, data)
            }
        }
    }
}
