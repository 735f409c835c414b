/*
 * Creates an event by calling RequestEventCreate synchronously. It passes the fixed value 314,
 * then null, then a one-item list holding the Int from args[0]. Success needs only an OK HTTP
 * status.
 */
package com.session.tasks.api

import com.session.tasks.data.DataResultEvents.DataEvent
import com.garraria.updater.Request

object RequestCreateACCall : Request<DataEvent>(DataEvent::class.java,"CreateACCall")
{

    override fun isSuccess(result: Request.Response<DataEvent>) : Boolean = result.data.isHttpOk
    override fun onSuccess(result: Request.Response<DataEvent>) { super.onSuccess(result) }
    override fun sendSync(vararg args: Any?): DataEvent? = RequestEventCreate.sendSync(314,null,ArrayList<Any>().also{it.add(args[0] as Int)})

    override fun getCacheType(): Int = 1
    override fun isNeedSave(vararg args: Any): Boolean = false
}
