/*
 * Nullable form of the storage delegate: it creates its SettingHelper.Storage on first access with
 * no initial value, keyed by storageName or by a key derived from the property. Reads return
 * storage.get(), and writes, null included, go through StorageIndex.saveIfNotEqual.
 */
package com.session.core.extensions

import com.garraria.setting.SettingHelper
import com.garraria.setting.StorageIndex
import java.io.Serializable
import kotlin.jvm.internal.MutablePropertyReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class storageNull<T:Serializable>(val storageName:String?= null):ReadWriteProperty<Any?,T?> {

    private var settingStorage: SettingHelper.Storage<T>? = null
      // Without a name, the key is the owner's first token plus the property name
      private fun getStorage(property: KProperty<*>) = settingStorage ?: run {
            val storage = SettingHelper.Storage.Create<T>(
                (storageName ?:  (property as MutablePropertyReference).owner.toString().splitTokenizer(' ').first() + property.name)
            )
            // Kept for all later calls, so the key is fixed by the first access.
            this.settingStorage = storage
            storage
        }


    override fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        val storage = getStorage(property)
        return storage.get()
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        val storage = getStorage(property)
        StorageIndex.saveIfNotEqual(storage, value)
    }
}
