/*
 * Base for modules that Modules creates by class name and then calls onLoad on.
 */
package com.garraria.modules

abstract class IModuleLoader {
    open fun onLoad() {

    }
    open fun onLowMemory() {

    }
    open fun getName(): String = javaClass.name
    companion object{
        var urlForTest : String? = null
    }
}
