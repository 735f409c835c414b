/*
 * Carries two nullable Serializable values of separate types plus the indexed flag for
 * BaseDataMultiRequest.
 */
package com.garraria.updater

import java.io.Serializable

class DataPairRequest<D1: Serializable, D2: Serializable>(val data1: D1?, val data2: D2?, indexed: Boolean): BaseDataMultiRequest(indexed)
