/*
 * Serializable holder of the DataParseSupportMessage rows of one result.
 */
package com.session.parse.api

import java.io.Serializable

class DataParseSupportMessages : Serializable {
    val items = ArrayList<DataParseSupportMessage>()
}
