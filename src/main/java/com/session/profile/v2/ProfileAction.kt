/*
 * Pairs a string key with a callback, plus an optional text layout to cache for it.
 */
package com.session.profile.v2

import com.session.core.extensions.StaticLayoutWrapper

class ProfileAction(val key: String, val action: () -> Unit) {
    var staticLayout: StaticLayoutWrapper? = null
}
