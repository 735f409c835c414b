package com.garraria.updater

import java.io.Serializable

/**
 * Three requests combined into one; isAsync and withError both default to true, as in FourRequest.
 */
class ThreeRequest<D1 : Serializable, D2 : Serializable, D3 : Serializable>(
    name: String,
    request1: Request<D1>,
    request2: Request<D2>,
    request3: Request<D3>,
    isAsync: Boolean = true,
    withError: Boolean = true
) : BaseMultiRequest<DataThreeRequest<D1, D2, D3>>(
    name, DataThreeRequest::class.java as Class<DataThreeRequest<D1, D2, D3>>,
    isAsync, withError, request1, request2, request3
) {
    /**
     * Slots follow constructor order, and a null or mistyped result becomes null rather than
     * throwing.
     */
    override fun convertResponse(data: DataMultiRequest) =
        DataThreeRequest(data.results[0] as? D1, data.results[1] as? D2, data.results[2] as? D3, data.hasError)
}
