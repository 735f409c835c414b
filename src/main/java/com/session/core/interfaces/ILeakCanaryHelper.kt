/*
 * Registers any object for watching, labelled with a description string.
 */
package com.session.core.interfaces

interface ILeakCanaryHelper {
    fun watch(watchedObject: Any, description: String)
}
