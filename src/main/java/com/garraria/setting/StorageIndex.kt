package com.garraria.setting

import com.garraria.jsonobj.JSONObject
import java.io.Serializable

/**
 * Index of the storages that have been written: setting id to its name and cache type. It is kept
 * in its own preferences, so files of earlier runs can still be told apart by name.
 */
object StorageIndex {
    private const val PREFERENCE = "storage_index"
    private const val KEY_NAME = "name"
    private const val KEY_CACHE_TYPE = "cacheType"

    /**
     * Entries as last written, by setting id; read from the preferences on first use.
     */
    private val entries: HashMap<Int, String> by lazy {
        HashMap<Int, String>().apply {
            for ((key, value) in SettingHelper.getSP(PREFERENCE).all) {
                val id = key.toIntOrNull() ?: continue
                if (value is String) put(id, value)
            }
        }
    }

    /**
     * Records the storage; the preferences are written only when its entry is new or changed.
     */
    @JvmStatic
    fun addToStorageIndex(storage: SettingHelper.Storage<*>) {
        val id = storage.id ?: return
        val entry = JSONObject()
            .put(KEY_NAME, storage.settingName)
            .put(KEY_CACHE_TYPE, storage.cacheType?.name)
            .toString()
        synchronized(this) {
            if (entries[id] == entry) return
            entries[id] = entry
        }
        SettingHelper.getSP(PREFERENCE).edit().putString(id.toString(), entry).apply()
    }

    /**
     * Every indexed storage by setting id, each as its fields (name, cacheType).
     */
    @JvmStatic
    fun getAllStorages(): Map<Int, Map<String, Any?>> {
        val copy = synchronized(this) { HashMap(entries) }
        val result = HashMap<Int, Map<String, Any?>>()
        for ((id, entry) in copy) {
            val fields = LinkedHashMap<String, Any?>()
            try {
                val json = JSONObject(entry)
                for (key in json.keys()) fields[key] = json.opt(key)
            } catch (e: Exception) {
                fields[KEY_NAME] = entry
            }
            result[id] = fields
        }
        return result
    }

    /**
     * Drops the entries of file storages whose file is gone; ids are the names of the files that
     * exist. Storages kept in preferences have no file and stay.
     */
    @JvmStatic
    fun syncStorages(ids: Collection<Int>) {
        val existing = ids.toHashSet()
        val removed = ArrayList<Int>()
        synchronized(this) {
            val iterator = entries.entries.iterator()
            while (iterator.hasNext()) {
                val (id, entry) = iterator.next()
                if (id in existing) continue
                val cacheType = try { JSONObject(entry).optString(KEY_CACHE_TYPE, null) } catch (e: Exception) { null }
                if (cacheType == SettingHelper.CacheType.Internal.name) continue
                iterator.remove()
                removed += id
            }
        }
        if (removed.isNotEmpty()) {
            val editor = SettingHelper.getSP(PREFERENCE).edit()
            for (id in removed) editor.remove(id.toString())
            editor.apply()
        }
    }

    /**
     * Saves the value only when it differs from the stored one, so equal values raise no change
     * event and no write.
     */
    @JvmStatic
    fun <D : Serializable> saveIfNotEqual(storage: SettingHelper.Storage<D>, value: D?) {
        if (storage.get() != value) {
            storage.save(value)
        }
    }
}

fun <D : Serializable> SettingHelper.Storage<D>.saveIfNotEqual(value: D?) = StorageIndex.saveIfNotEqual(this, value)
