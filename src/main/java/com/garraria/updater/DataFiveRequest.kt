/*
 * Carries five nullable Serializable values, each with its own type parameter, and passes the
 * indexed flag to BaseDataMultiRequest.
 */
package com.garraria.updater

import java.io.Serializable

class DataFiveRequest<D1: Serializable, D2: Serializable, D3: Serializable, D4: Serializable, D5: Serializable>(val data1: D1?, val data2: D2?, val data3: D3?, val data4: D4?, val data5: D5?, indexed: Boolean): BaseDataMultiRequest(indexed)
