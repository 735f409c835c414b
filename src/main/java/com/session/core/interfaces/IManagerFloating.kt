/*
 * Contract with one mutable Boolean, isEnabled, that implementers must let callers both read and
 * write.
 */
package com.session.core.interfaces

interface IManagerFloating {

    var isEnabled: Boolean
}
