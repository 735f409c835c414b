/*
 * Combines several subrequests into one typed request. List, token, cache and send calls are
 * handed to an inner MultiRequestWithoutTypes, and its collected data is turned into D through
 * convertResponse. Paging questions go to the last subrequest when it is a list request, and its
 * arguments are taken from the last element of args, which is itself an array.
 */
package com.garraria.updater

import java.io.Serializable

@Suppress("UNCHECKED_CAST")
abstract class BaseMultiRequest<D:BaseDataMultiRequest>(name:String, cl: Class<D>, cached: Boolean, persistent: Boolean, vararg val requests: Request<out Serializable>): Request<D>(cl, name), IListRequest {
    internal val multiRequestAsync = MultiRequestWithoutTypes(name +"_sub", cached, persistent, *requests)
    private fun getLastListRequest() = requests.lastOrNull() as? IListRequest
    /**
     * For three subrequests this reads args[2]; if that slot is missing or is not an array,
     * EmptyArgs is used instead.
     */
    private fun getLastArgs(args:Array<out Any?>) = ((args.getOrNull(requests.size-1) as? Array<Any?>?) ?: EmptyArgs)
    override fun getList(vararg args:Any?) = multiRequestAsync.getList(*args)
    override fun getToken(vararg args:Any?) = multiRequestAsync.getToken(*args)
    /**
     * Earlier slots keep the caller's args, and only the last slot is replaced by the last
     * subrequest's update args; when there is no list request, args are copied unchanged.
     */
    override fun getUpdateArgs(vararg args:Any?): Array<Any?> = getLastListRequest()?.run {
        Array(requests.size) { i ->
            if (i == requests.size - 1) getUpdateArgs(*getLastArgs(args)) else args.getOrNull(i)
        }
    } ?: arrayOf(*args)
    /**
     * Here the earlier slots become NullArgs, and the result is null when the last subrequest is
     * not a list request.
     */
    override fun getDownUpdateArgs(vararg args:Any?): Array<Any?>? = getLastListRequest()?.run {
        Array(requests.size) { i ->
            if (i == requests.size - 1) getDownUpdateArgs(*getLastArgs(args)) else NullArgs
        }
    }

    override fun isStaticRequest(): Boolean = false
    override fun hasMemoryCacheData(vararg args:Any?): Boolean = multiRequestAsync.hasMemoryCacheData(*args)
    override fun hasMore(vararg args:Any?): Boolean = getLastListRequest()?.hasMore(*getLastArgs(args))?:false


    abstract fun convertResponse(collected:DataMultiRequest):D

    override fun isSuccess(result: Response<D>) = !result.data.hasError

    override fun getCacheData(vararg args: Any?): D? = multiRequestAsync.getCacheData(*args)?.let {
        convertResponse(it)
    }

    override fun sendSync(vararg args: Any?): D? = multiRequestAsync.SendInline(*args)?.let { response ->
        response.data?.let { leaf ->
            convertResponse(leaf).apply {
                // The error message is derived from the raw response, not from the converted data.
                error = responseProvider?.invoke(response)
            }
        }
    }

}
