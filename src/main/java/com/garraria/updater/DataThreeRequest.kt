/*
 * Carries three nullable Serializable values of separate types plus the indexed flag for
 * BaseDataMultiRequest.
 */
package com.garraria.updater

import java.io.Serializable

class DataThreeRequest<D1: Serializable, D2: Serializable, D3: Serializable>(val data1: D1?, val data2: D2?, val data3: D3?, indexed: Boolean): BaseDataMultiRequest(indexed)
