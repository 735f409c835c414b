/*
 * Exposes a single request object, postSimStore, as a SimpleRequestDynamic.
 */
package com.session.core.interfaces

import com.session.core.api.SimpleRequestDynamic

interface ISimApi {
    val postSimStore: SimpleRequestDynamic
}
