/*
 * A set of boolean flags, each false unless set, that name which parts of the navigation should be
 * refreshed.
 */
package com.session.core.data

class DataNavigationUpdate(val title: Boolean = false,
                           val icons: Boolean = false,
                           @Suppress("unused") val brightness: Boolean = false,
                           val help: Boolean = false,
                           val tracking: Boolean = false,
                           val back: Boolean = false) {
    companion object{
        /**
         * A shared instance with every flag set to true, for a full refresh.
         */
        val All: DataNavigationUpdate = DataNavigationUpdate(true, true, true, true, true, true)
    }
}
