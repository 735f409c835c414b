/*
 * Translates text ids and Android string resources from the cached app translation data. A
 * background job started when the object is first used maps each string resource id to its name's
 * hash. Lookups then find the per-key language table by that hash and try the current language,
 * then English. Text ids and resource names use the same hash, so s("title") and R.string.title
 * reach the same entry.
 */
package com.session.core.utils

import android.util.SparseIntArray
import com.garraria.Logger
import com.garraria.ScreenUtils
import com.garraria.SerializableSparseArray
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object StringResourceProvider : ScreenUtils.StringProvider
{
    private val mapNames = SparseIntArray()
    private val mapNamesStr = SerializableSparseArray<String>()

    private var isFirstLaunch = true

    // Runs once on object initialization; getString(Int) waits for it, so resource lookups do not
    // read the maps while they are still being filled.
    private val taskRClassPreload = GlobalScope.launch(Dispatchers.Default) {
        try {
            val classR = Class.forName("com.session.core.R\$string")

            classR.declaredFields.forEach { e ->
                val value = e.getInt(null)
                val name = e.name.hashCode()
                mapNames.put(value, name)
                mapNamesStr.put(value, e.name)
            }
        }
        catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private var isActive = true

    private fun getTranslation(hash: Int, langCode: String) : String?
    {
        val requestAppTranslation = RequestAppTranslation
        var ds : DataTranslation? = (requestAppTranslation.cacheData as DataTranslation?)
        if(ds != null) {
            // A cache without a date or with no entries counts as broken; clearing it and reading
            // cacheData again gives whatever the request object now holds, which may be null.
            if(ds.date == null || (ds.map?.size() ?: 0) == 0) {
                // Broken cache: report it and reload
                Logger.send("ErrorTranslations", "translations broken ${ds.date} ${ds.map?.size()}", null)
                requestAppTranslation.clearCacheData()
                ds = requestAppTranslation.cacheData as DataTranslation?
            }
        }

        if(ds != null) {
            val sessionMap = ds.map
            if(sessionMap != null) {
                val map = sessionMap[hash] as ParcelableStringSparseArray?
                if(map != null) {
                    // The inner table is keyed by the language code's hash, e.g. "en".hashCode().
                    return map[langCode.hashCode()] as String?
                }
            }
        }

        return null
    }

    fun checkUpdates() {
        val mm = RequestAppTranslation
        mm.Send()
    }

    fun checkUpdatesIfNeed() {
        // Skips the request until setNotFirstLaunch has been called.
        if(!isFirstLaunch) {
            val mm = RequestAppTranslation
            mm.Send()
        }
    }

    override fun getString(id: String) : String {
        if(!isActive) {
            Logger.send("ErrorTranslations", "isActive=false $id", null)
            return id
        }
        val hash = id.hashCode()

        val translation = getTranslation(hash, Language.code())

        if(translation != null)
            return translation

        val translationEn = getTranslation(hash, "en")
        if(translationEn != null)
            return translationEn

        // With no translation in either language, the id itself is shown.
        return id
    }

    fun setNotFirstLaunch() {
        isFirstLaunch = false
    }

    override fun getString(resId: Int) : String?
    {
        if(!taskRClassPreload.isCompleted) {
            runBlocking{
                taskRClassPreload.join()
            }
        }

        if(!isActive)
            return null

        val hash = mapNames.get(resId)

        // SparseIntArray gives 0 for ids the preload did not record, so those return null.
        if(hash == 0)
            return null

        val translation = getTranslation(hash, Language.code())

        if(translation != null)
            return translation

        val translationEn = getTranslation(hash, "en")
        if(translationEn != null)
            return translationEn

        return null
    }
}
