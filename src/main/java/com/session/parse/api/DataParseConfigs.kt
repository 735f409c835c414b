/*
 * Serializable holder of the Configs rows that RequestParseConfigs caches and lists.
 */
package com.session.parse.api

import java.io.Serializable

class DataParseConfigs : Serializable {
    val items = ArrayList<DataParseConfig>()
}
