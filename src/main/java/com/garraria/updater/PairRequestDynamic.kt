/*
 * Specializes PairRequest to two DataResultDynamic requests, keeping the defaults of isAsync true
 * and withError false.
 */
package com.garraria.updater

class PairRequestDynamic(
    name: String,
    request1: Request<DataResultDynamic>,
    request2: Request<DataResultDynamic>,
    val isAsync: Boolean = true,
    val withError: Boolean = false
) : PairRequest<DataResultDynamic, DataResultDynamic>(name, request1, request2, isAsync, withError)
