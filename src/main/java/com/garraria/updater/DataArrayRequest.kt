/*
 * Carries an array of Serializable results and passes the indexed flag to BaseDataMultiRequest.
 */
package com.garraria.updater

import java.io.Serializable

open class DataArrayRequest(val results: Array<Serializable>, indexed: Boolean): BaseDataMultiRequest(indexed)
