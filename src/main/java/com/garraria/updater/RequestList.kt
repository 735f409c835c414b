/*
 * Base type for single requests that serve list data: subclasses must supply the list, the update
 * and down-update arguments, and whether more data exists.
 */
package com.garraria.updater

import java.io.Serializable

abstract class RequestList<D : Serializable> : Request<D>(), IListRequest {
    abstract override fun getDownUpdateArgs(vararg args: Any?): Array<out Any?>?
    abstract override fun getList(vararg earg: Any?): ArrayList<*>?
    abstract override fun getUpdateArgs(vararg args: Any?): Array<out Any?>?
    abstract override fun hasMore(vararg args: Any?): Boolean
}
