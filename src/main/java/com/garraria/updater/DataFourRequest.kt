/*
 * Carries four nullable Serializable values of separate types and passes the indexed flag to
 * BaseDataMultiRequest.
 */
package com.garraria.updater

import java.io.Serializable

class DataFourRequest<D1: Serializable, D2: Serializable, D3: Serializable, D4: Serializable>(val data1: D1?, val data2: D2?, val data3: D3?, val data4: D4?, indexed: Boolean): BaseDataMultiRequest(indexed)
