/*
 * Delegates a property to a SettingHelper.Storage built on first access and created with initial,
 * keyed by storageName or by a key derived from the property. Reads return storage.get(); writes
 * go through StorageIndex.saveIfNotEqual.
 */
package com.session.core.extensions

import com.garraria.setting.SettingHelper
import com.garraria.setting.StorageIndex
import java.io.Serializable
import kotlin.jvm.internal.MutablePropertyReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class storage<D:Serializable>(val initial:D, val storageName:String?= null):ReadWriteProperty<Any?,D> {

    private var settingStorage: SettingHelper.Storage<D>? = null
      // Without a name, the key is the owner's first token plus the property name
      private fun getStorage(property: KProperty<*>) = settingStorage ?: run {
          // Without storageName, the property must be a MutablePropertyReference, or this cast
          // throws ClassCastException.
          val named = (storageName ?:  (property as MutablePropertyReference).owner.toString().splitTokenizer(' ').first() + property.name)
          val storage = SettingHelper.Storage.Create<D>(
              named,
              initial
          )
          // Cached here, so every later access reuses this storage whatever property it passes.
          this.settingStorage = storage
          storage
      }


    override fun getValue(thisRef: Any?, property: KProperty<*>): D {
        val storage = getStorage(property)
        return storage.get()
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: D) {
        val storage = getStorage(property)
        StorageIndex.saveIfNotEqual(storage, value)
    }
}
