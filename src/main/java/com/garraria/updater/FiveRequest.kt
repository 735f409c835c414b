/*
 * Combines five typed requests into one whose result is a DataFiveRequest. The requests and flags
 * go to BaseMultiRequest, and convertResponse turns its combined DataMultiRequest back into typed
 * fields.
 */
package com.garraria.updater

import java.io.Serializable

class FiveRequest<D1 : Serializable, D2 : Serializable, D3 : Serializable, D4 : Serializable, D5 : Serializable>(
    name: String,
    request1: Request<D1>,
    request2: Request<D2>,
    request3: Request<D3>,
    request4: Request<D4>,
    request5: Request<D5>,
    isAsync: Boolean = true,
    withError: Boolean = true
) : BaseMultiRequest<DataFiveRequest<D1, D2, D3, D4, D5>>(
    name, DataFiveRequest::class.java as Class<DataFiveRequest<D1, D2, D3, D4, D5>>,
    isAsync, withError,
    request1, request2, request3, request4, request5
) {
    /**
     * Result slots follow constructor order, with request1 at index 0, and a null slot stays null.
     */
    override fun convertResponse(data: DataMultiRequest) = DataFiveRequest(
        data.results[0] as? D1,
        data.results[1] as? D2,
        data.results[2] as? D3,
        data.results[3] as? D4,
        data.results[4] as? D5,
        data.hasError
    )
}
