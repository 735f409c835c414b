/*
 * Groups several subrequests into one request and repackages their combined result as a
 * DataArrayRequest that carries the collected results and the error flag.
 */
package com.garraria.updater

import java.io.Serializable

/**
 * Multirequest maker returning typed array of subrrequests data
 */
open class ArrayRequest(name:String, vararg requests: Request<out Serializable>, cached: Boolean = true, persistent:Boolean=false) : BaseMultiRequest<DataArrayRequest>(name, DataArrayRequest::class.java, cached, persistent, *requests)  {
    override fun convertResponse(data: DataMultiRequest): DataArrayRequest = DataArrayRequest(data.results,data.hasError)

}
