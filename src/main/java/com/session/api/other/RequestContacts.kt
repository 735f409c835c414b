/*
 * Serves the contacts list to a list screen as a single page: hasMore is false and there are no
 * down-update args. A result counts as a success only when the HTTP call succeeded and a contacts
 * list was parsed. When the upload runs, it sends each phone-book record as a JSON object and is
 * skipped if there are no records.
 */
package com.session.api.other

import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.api.RequestUtil
import com.session.core.data.DataResultContacts
import com.session.core.interfaces.IContactsApi
import com.garraria.jsonobj.JSONArray
import com.garraria.jsonobj.JSONObject
import com.garraria.updater.EMethod
import com.garraria.updater.Request

/**
 * The user's contacts as the server keeps them. Send(true) first uploads the phone book
 * (Contacts.Load3), Send(false) or Send() only reads the list.
 */
class RequestContacts : IContactsApi.IRequestContacts() {

    override fun getCacheType(): Int = 1

    override fun isSuccess(result: Request.Response<DataResultContacts>): Boolean =
        result.data.isHttpOk && result.data.contacts != null

    override fun getList(vararg args: Any?): ArrayList<*> {
        val list = ArrayList<Any>()
        // Builds a new list on each call, so callers can change it without touching the cache; the
        // list is empty when nothing is cached.
        getCacheData()?.contacts?.let { list.addAll(it) }
        return list
    }

    override fun getUpdateArgs(vararg args: Any?): Array<Any?> = arrayOf(*args)

    override fun getDownUpdateArgs(vararg args: Any?): Array<Any?>? = null

    override fun hasMore(vararg args: Any?): Boolean = false

    @Throws(InterruptedException::class)
    override fun sendSync(vararg args: Any?): DataResultContacts? {
        // Only a Boolean true uploads; any other first argument, or none, goes straight to the
        // fetch.
        if (args.getOrNull(0) == true) {
            val array = JSONArray()
            for (record in Contacts.Load3()) {
                array.put(JSONObject().apply {
                    put("id", record.id)
                    put("name", record.name)
                    put("phone", record.phone)
                    put("email", record.email)
                    put("birth_date", record.birthDate)
                    put("favourite", record.isFavorite)
                })
            }
            if (array.length() > 0)
                // The upload's result is not checked before the fetch below.
                RequestUtil.Load(javaClass.simpleName, DataResultContacts::class.java, CoreConst.Domain() + "contacts",
                    EMethod.Post, JSONObject().put("contacts", array), false, null, null, Core.token.get(), false)
        }
        // The list comes as a bare JSON array, wrapped here into the object DataResultContacts reads.
        return RequestUtil.Load(javaClass.simpleName, DataResultContacts::class.java, CoreConst.Domain() + "contacts",
            EMethod.Get, null, false, { if (it.trimStart().startsWith("[")) "{\"contacts\":$it}" else it }, null,
            Core.token.get(), false)
    }
}
