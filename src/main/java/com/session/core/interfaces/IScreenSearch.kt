/*
 * Screen with a nullable search placeholder that receives a query, flags and Handler.
 */
package com.session.core.interfaces

import android.os.Handler

interface IScreenSearch {

    val searchFieldPlacehoder: String?

    fun setSearchQuery(
        handler: Handler,
        query: String?,
        filterChanged: Boolean,
        white: Boolean
    )
}
