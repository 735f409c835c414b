/*
 * Request objects for reading, counting, editing and creating personal stores, including creating
 * an empty one.
 */
package com.session.core.interfaces

import com.session.core.api.SimpleRequestDynamic

interface IPersonalStoreApi {
    val getPersonalStore: SimpleRequestDynamic
    val getPersonalStoreById: SimpleRequestDynamic
    val getPersonalStoreCounts: SimpleRequestDynamic
    val editPersonalStoreById: SimpleRequestDynamic
    val createPersonalStore: SimpleRequestDynamic
    val createEmptyPersonalStore: SimpleRequestDynamic
}
