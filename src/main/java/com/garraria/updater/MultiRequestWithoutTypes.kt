/*
 * Runs a varying set of sub-requests as one request and gathers their results by position into a
 * DataMultiRequest. Each method takes one argument entry per sub-request, normalized by getArgs,
 * and the cache, token, list and send methods pass over a sub-request whose entry is NullArgs.
 * sendSync starts every sub-request as a coroutine, either in parallel or one after another.
 * getCacheData, hasMemoryCacheData, getToken and getList combine the sub-requests' answers for the
 * same argument layout.
 */
package com.garraria.updater

import android.util.Log
import java.io.Serializable
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

class MultiRequestWithoutTypes(
    name: String, val isAsync: Boolean, val withError: Boolean,
    vararg requests: Request<out Serializable>
) : Request<DataMultiRequest>(DataMultiRequest::class.java, name), IListRequest {

    /**
     * The order of this array sets the slot order of results and of argument entries.
     */
    internal var requests: Array<out Request<out Serializable>> = requests

    // Arguments for the request at the given index; a single value is wrapped into an array
    fun getArgs(index: Int, args: Array<out Any?>): Array<out Any?> =
        args.getOrNull(index)?.let { if (it is Array<*>) it else Args(it) } ?: EmptyArgs

    /**
     * Builds one entry per sub-request plus a trailing false; for example, two requests with args
     * ("a") give [Args("a"), EmptyArgs, false]. getUpdateArgs builds the same list with a trailing
     * true.
     */
    override fun getDownUpdateArgs(vararg args: Any?): Array<out Any?>? {
        return requests.run {
            listOf(*Array(size) { index -> getArgs(index, args) }, false)
        }.toTypedArray()
    }

    override fun getList(vararg args: Any?): ArrayList<*> {
        val list = arrayListOf<Any?>()
        requests.forEachIndexed { index, request ->
            val arg = getArgs(index, args)
            // Only sub-requests that are themselves list requests contribute, and their lists are
            // appended in request order.
            if (arg !== NullArgs && request is IListRequest)
                list.addAll(request.getList(*arg))
        }
        return list
    }

    /**
     * Combines per-slot tokens as hash = hash * 31 + token. A NullArgs slot subtracts count * 131
     * instead, where count is the number of slots handled so far, so skipping the second of two
     * gives t1 * 31 - 131. A slot that throws is only logged and adds nothing beyond the multiply.
     */
    override fun getToken(vararg args: Any?): Int {
        var hash = 0
        var count = 0
        requests.forEachIndexed { index, _ ->
            hash *= 31
            val arg = getArgs(index, args)
            try {
                // The token comes from this object's inherited getToken applied to the slot's
                // args, not from the sub-request.
                if (arg !== NullArgs) hash += super.getToken(*arg) else hash -= count * 131
                count++
            } catch (e: Exception) {
                Log.e("token error", "$name $args")
            }
        }
        return hash
    }

    override fun getUpdateArgs(vararg args: Any?): Array<out Any?> {
        return requests.run {
            listOf(*Array(size) { index ->
                getArgs(index, args)
            }, true)
        }.toTypedArray()
    }

    /**
     * True only if every non-skipped sub-request has memory-cached data. Once the value is false,
     * && keeps later sub-requests from being asked, and a sub-request that throws leaves the
     * running value unchanged.
     */
    override fun hasMemoryCacheData(vararg args: Any?): Boolean {
        return requests.foldIndexed(true) { index, previous, request ->
            val arg = getArgs(index, args)
            try {
                if (arg !== NullArgs) previous && request.hasMemoryCacheData(
                    *arg
                ) else previous
            } catch (e: Exception) {
                Log.e("cache error", "$name $args")
                previous
            }
        }
    }

    override fun hasMore(vararg args: Any?) = false
    override fun isSuccess(result: Request.Response<DataMultiRequest>) =
        !result.data.hasError

    /**
     * Returns the combined data only when every non-skipped sub-request has a cache hit. A miss or
     * an exception makes the whole result null, and skipped slots stay null in a successful
     * result.
     */
    override fun getCacheData(vararg args: Any?): DataMultiRequest? {
        var flag = true
        val result = DataMultiRequest().apply {
            results = Array<Serializable?>(requests.size) { null }
        }
        // position always equals index, since it starts at 0 and grows by one per sub-request,
        // whether or not an exception occurs.
        requests.foldIndexed(0) { index, position, r ->
            val arg = getArgs(index, args)
            try {
                if (arg !== NullArgs) {
                    val res = r.getCacheData(*arg)
                    if (res != null)
                        result.results[position] = res
                    else
                        flag = false
                }
                position + 1
            } catch (e: Exception) {
                Log.e("cache error", "$name $args")
                flag = false
                position + 1
            }
        }
        return if (flag) result else null
    }

    /**
     * Blocks the caller until the combined result has been built on Dispatchers.Default.
     */
    @Suppress("DeferredResultUnused")
    override fun sendSync(vararg args: Any?): DataMultiRequest {
        return runBlocking(Dispatchers.Default) {
            DataMultiRequest().apply {
                results = Array<Serializable?>(requests.size) { null }
                hasError = false
                val deferreds = requests.foldIndexed(arrayListOf<Deferred<Request.Response<out Serializable>?>>()) { index, previous, request ->
                    previous.apply {
                        val arg = getArgs(index, args)
                        // A skipped sub-request still gets a coroutine that yields null, so
                        // deferred indices stay aligned with requests.
                        val deferred = async(Dispatchers.Default) {
                            if (arg !== NullArgs) request.SendInline(*arg) else null
                        }
                        // Joining before the next async starts makes the sub-requests run one
                        // after another when isAsync is false.
                        if (!isAsync)
                            deferred.join()
                        previous += deferred
                    }
                }
                // Results are read in request order, so each slot index matches its sub-request
                // index.
                for ((index: Int, def: Deferred<Request.Response<out Serializable>?>) in deferreds.withIndex()) {
                    val res = def.await()
                    results[index] = res?.data
                    // Without withError, the first failed request sets hasError and stops
                    // reading, leaving later slots null; runBlocking still waits for their
                    // coroutines. A skipped request leaves its slot null and is no failure.
                    if (res != null && !res.isOk && !withError) {
                        hasError = true
                        break
                    }
                }
            }
        }
    }
}
