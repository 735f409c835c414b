/*
 * Fetches a paged list of accounts for a filter screen and keeps all pages merged in one cached
 * result. sendSync builds a GET URL from the index, report id, account id and page, loads it with
 * the session token, and sets hasMore from whether any accounts came back. onMerge then either
 * replaces the cache or appends to it and advances nextpage. getUpdateArgs always asks for page 0,
 * while getDownUpdateArgs asks for the cached nextpage. getList turns the cache into a title row
 * followed by the accounts, or a single no-data row.
 */
package com.session.reports.api

import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.api.RequestUtil
import com.session.core.data.DataItemNoDataFix
import com.session.core.data.DataItemTitle
import com.session.core.data.DataResultFilterAccounts
import com.garraria.ScreenUtils
import com.garraria.updater.EMethod
import com.garraria.updater.IListRequest
import com.garraria.updater.Request

object RequestFilterAccounts : Request<DataResultFilterAccounts>(DataResultFilterAccounts::class.java, "FilterAccounts_v2"), IListRequest {
    /**
     * The three caller arguments are kept and the page is forced to 0, which onMerge treats as a
     * fresh first page.
     */
    override fun getUpdateArgs(vararg values: Any): Array<Any?> = Request.Args(values[0], values[1], values[2], 0)
    override fun sendSync(vararg values: Any): DataResultFilterAccounts? {
        // The fourth argument becomes the last path segment of the URL; report id and account id
        // fall back to null when they are not of the cast type.
        val req = getFilterAccountsUrl(values[0] as Int?, values[1] as? String, values[2] as? Int, values[3] as Int?)
        // The server answers with a bare array, so it is wrapped into an object before parsing
        return RequestUtil.Load(javaClass.simpleName, DataResultFilterAccounts::class.java, req, EMethod.Get, null, false, { s -> "{\"accounts\":$s}" }, null, Core.token.get(), true)?.also {
            if (it.isHttpOk) {
                // A successful reply without accounts gets an empty list, so isSuccess passes,
                // onMerge can read the list and hasMore becomes false.
                if (it.accounts == null) {
                    it.accounts = ArrayList()
                }
                it.hasMore = it.accounts!!.size > 0
            }
        }
    }

    override fun isSuccess(result: Request.Response<DataResultFilterAccounts>): Boolean = result.data.isHttpOk && result.data.accounts != null

    // args[3] is the page: 0 replaces the cached list, any other page is appended to it
    override fun onMerge(oldData: DataResultFilterAccounts, r: Request.Response<DataResultFilterAccounts>): DataResultFilterAccounts {
        if (r.args[3] != 0) {
            val data = r.data
            if (data.accounts.size > 0) {
                // nextpage advances only when the appended page had items: after a first load
                // nextpage is 1, a non-empty later page makes it 2, and an empty one leaves it at
                // 1 and clears hasMore.
                oldData.nextpage = oldData.nextpage!! + 1
                oldData.accounts.addAll(data.accounts)
                oldData.hasMore = true
            } else oldData.hasMore = false
            return oldData
        } else {
            // A first page drops the cached list and restarts paging at nextpage 1.
            r.data.hasMore = r.data.accounts.size > 0
            r.data.nextpage = 1
            return r.data
        }
    }

    override fun getDomainArgsCount(): Int {
        return 3
    }

    override fun getDownUpdateArgs(vararg values: Any): Array<Any?> {
        // With no cached data the page argument is null.
        return Request.Args(values[0], values[1], values[2], getCacheData(*values).let { it?.nextpage })
    }

    override fun getList(vararg values: Any): ArrayList<*> {
        val list = ArrayList<Any>()
        val data = getCacheData(*values)
        if (data?.accounts?.isNotEmpty() == true) {
            list.add(DataItemTitle(ScreenUtils.getStr("accounts")))
            list.addAll(data.accounts)
        }
        // The returned list is never empty, so the screen always has a row to show.
        if (list.isEmpty()) {
            list.add(DataItemNoDataFix())
        }
        return list
    }

    override fun hasMore(vararg values: Any): Boolean {
        val cacheData = getCacheData(*values)
        return if (cacheData == null) false else cacheData.hasMore
    }

    override fun getCacheType(): Int {
        return 2
    }

    override fun isPrefetchable(): Boolean {
        return false
    }

    override fun isNeedSave(vararg values: Any): Boolean {
        return true
    }

    private fun getFilterAccountsUrl(index: Int?, reportId: String?, account: Int?, limit: Int?): String {
        // For example, index 5, reportId r1, account 7 and last argument 2 give
        // filters/accounts/5/2?reportId=r1&accountId=7; with neither id set no query string is
        // added.
        return CoreConst.Domain() + "filters/accounts/" + index + "/" + limit + if (reportId == null && account == null) "" else "?" + (if (reportId == null) "" else "reportId=$reportId") + if (account == null) "" else "${if (reportId == null) "" else "&"}accountId=$account"
    }
}
