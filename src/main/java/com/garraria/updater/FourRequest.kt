/*
 * Four-request form of the typed wrappers: BaseMultiRequest gets the requests in order, and
 * convertResponse reads the combined DataMultiRequest back into a DataFourRequest.
 */
package com.garraria.updater

import java.io.Serializable

class FourRequest<D1 : Serializable, D2 : Serializable, D3 : Serializable, D4 : Serializable>(
    name: String,
    request1: Request<D1>,
    request2: Request<D2>,
    request3: Request<D3>,
    request4: Request<D4>,
    isAsync: Boolean = true,
    withError: Boolean = true
) : BaseMultiRequest<DataFourRequest<D1, D2, D3, D4>>(
    name, DataFourRequest::class.java as Class<DataFourRequest<D1, D2, D3, D4>>,
    isAsync, withError, request1, request2, request3, request4
) {
    /**
     * Index i holds the result of request i+1, and hasError is copied unchanged.
     */
    override fun convertResponse(data: DataMultiRequest) =
        DataFourRequest(
            data.results[0] as? D1, data.results[1] as? D2, data.results[2] as? D3,
            data.results[3] as? D4, data.hasError
        )
}
