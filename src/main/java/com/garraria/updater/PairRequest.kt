/*
 * Pairs two typed requests into one whose result is a DataPairRequest, using BaseMultiRequest for
 * the combined run and convertResponse for the typed split.
 */
package com.garraria.updater

import java.io.Serializable

open class PairRequest<D1 : Serializable, D2 : Serializable>(
    name: String,
    val request1: Request<D1>,
    val request2: Request<D2>,
    isAsync: Boolean = true,
    withError: Boolean = false
) : BaseMultiRequest<DataPairRequest<D1, D2>>(
    name, DataPairRequest::class.java as Class<DataPairRequest<D1, D2>>,
    isAsync, withError, request1, request2
) {

    /**
     * Slot 0 maps to request1 and slot 1 to request2.
     */
    override fun convertResponse(data: DataMultiRequest): DataPairRequest<D1, D2> {
        return DataPairRequest(data.results[0] as? D1, data.results[1] as? D2, data.hasError)
    }
}
