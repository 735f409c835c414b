/*
 * Declares a dialog builder whose build call has an empty body.
 */
package com.session.core.dialog

class DialogBuilder {
    fun build() {
    }
}
