/*
 * Defines the GET request that loads the trust list from the users/trust endpoint and turns the
 * response into rows for a list view. getList tags every parsed DataItemDynamic with
 * SubtupeUserTrust, so the row view registered under that key draws it. It then puts a message
 * string and a title item before the items, or replaces everything with one styled no-data item
 * when the response has none. hasMore always returns false.
 */
package com.session.trust

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.session.core.data.DataItemNoDataFix
import com.session.core.data.DataItemTitle
import com.session.core.extensions.str
import com.garraria.CharsStyler
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.IListRequest
import com.garraria.updater.Request

object RequestGetUsersTrust : RequestDynamic(), IListRequest {

    init {
        // Makes createList read its items from the response's "items" array.
        setArrayName("items" , true)
    }

    override fun isNeedSave(vararg args: Any?): Boolean {
        return true
    }

    override fun getMethod(vararg args: Any?): EMethod {
        return EMethod.Get
    }

    override fun getUrl(vararg args: Any?): String {
        return "${CoreConst.Domain()}users/trust"
    }

    override fun getContainer(vararg args: Any?): Any? {
        return null
    }

    override fun getUpdateArgs(vararg args: Any?): Array<out Any?> {
        return args
    }

    /**
     * Update calls forward the caller's arguments unchanged, while down-updates always send no
     * arguments.
     */
    override fun getDownUpdateArgs(vararg args: Any?): Array<out Any?> {
        return Request.EmptyArgs
    }

    override fun getList(vararg args: Any?): ArrayList<*> {
        val list = arrayListOf<Any?>()
        val items = createList("id", args)

        // Добавляем подтип к каждому элементу
        items.forEach { item ->
            if (item is DataItemDynamic) {
                // This key is the one UIScreenTrustPartners registers UIItemUserTrust under, so
                // only tagged items get that row view; other item types are left untagged.
                item.subtype = SubtupeUserTrust
            }
        }

        // With items, the list is the message string, the title, then the items, so two items give
        // four rows.
        if (items.isNotEmpty()) {

            list.add("screen_trust_message".str)

            val title = "screen_trust_list_title".str
            list.add(DataItemTitle(title, -7182620))

            list.addAll(items)
        } else {

            // Without items, one no-data row holds the empty-list title at size 18, a blank line,
            // then the message at size 16.
            val emptyTitle =
                CharsStyler.create().append("screen_trust_empty_title".str, 18, -7182620)
                    .append("\n\n")
                    .append("screen_trust_message".str, 16, -16777216).get()
            list.add(DataItemNoDataFix(emptyTitle))
        }

        return list
    }

    override fun hasMore(vararg args: Any?): Boolean {
        return false
    }

    /**
     * Both the tagging above and the screen's registration read this value, so the key only needs
     * to change here.
     */
    val SubtupeUserTrust = "RequestGetUsersTrustSubtupeUserTrust"

}
