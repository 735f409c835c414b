package com.session.core.extensions

import java.io.Serializable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegate whose initializer runs on the first read and whose result is cached; assigning
 * stores a value that later reads return without calling the initializer.
 */
class lazyPrimitive<D:Serializable>(private val initializer:() -> D):ReadWriteProperty<Any?,D> {

    private var field:D? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): D {
        if(field == null)
            field = initializer()
        return field as D
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: D) {
        field = value
    }
}
