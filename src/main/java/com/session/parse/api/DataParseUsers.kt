/*
 * Serializable holder of the DataParseUser rows of one result.
 */
package com.session.parse.api

import java.io.Serializable

class DataParseUsers : Serializable {
    val items = ArrayList<DataParseUser>()
}
