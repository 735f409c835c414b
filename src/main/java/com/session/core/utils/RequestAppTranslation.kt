/*
 * Fetches app translation strings from the server and merges them into a cached DataTranslation
 * whose map holds one string group per group-name hash. sendSync reads the cache and discards it
 * when it has no date or no entries. It then requests only changes since shortly before the cached
 * date and streams the JSON response token by token into per-group sparse arrays. Finally it
 * stamps the result with the server's response date. setupStorage configures gzip storage with a
 * bundled asset default, and in debug admin mode a full download is also written to a local file
 * and handed to parseHelper.
 */
package com.session.core.utils

import android.os.Parcel
import android.util.JsonReader
import android.util.JsonToken
import com.session.core.BaseApp
import com.session.core.interfaces.parseHelper
import com.garraria.Logger
import com.garraria.SerializableSparseArray
import com.garraria.io.IO
import com.garraria.setting.SettingHelper
import com.garraria.strings.TextUtils2
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request
import java.io.ByteArrayInputStream
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.util.Date

object RequestAppTranslation : Request<DataTranslation>(DataTranslation::class.java, "RequestAppTranslation_v6") {
    private val requestBody = RequestAppTranslationBodyString()

    override fun setupStorage(storage: SettingHelper.Storage<DataTranslation>, vararg args: Any?) {
        super.setupStorage(storage, *args)
        storage.setGZIP(true)
        storage.setAssetDefault("translations")
        // Compares the bundled asset's date with the stored file's date: the result is true when
        // both exist and the asset is not older (asset 1000 ms, file 900 ms gives true); when
        // either is missing, it is true only if the file has no date.
        storage.assetValidation = { assetObject: DataTranslation, fileObject: DataTranslation ->
            val assetTime: Long? = assetObject.date?.time
            val fileTime: Long? = fileObject.date?.time
            if (assetTime != null && fileTime != null) {
                assetTime >= fileTime
            } else {
                fileTime == null
            }
        }
        storage.setParcelableCreator(DataTranslation.CREATOR)
    }

    override fun sendSync(vararg args: Any?): DataTranslation? {
        val st = this.cacheStorage
        var cachedResult = st.get()

        // A cache with no date or an empty map counts as broken: it is logged, its file and memory
        // copy are cleared, and get() is called again so the next read comes from storage afresh.
        if (cachedResult != null && (cachedResult.date == null || (cachedResult.map?.size() ?: 0) == 0)) {
            Logger.send("ErrorTranslations", "translations broken 2 ${cachedResult.date} ${cachedResult.map?.size()}", null)
            st.file.delete()
            st.clearMemoryCache()
            cachedResult = st.get()
        }

        if (cachedResult == null) cachedResult = DataTranslation()

        // Debug builds run by an admin ignore cached entries and parse into an empty map, which
        // also drops the date filter below, so the whole set is requested.
        val isDebugAdmin = BaseApp.current.debugable && parseHelper.isAdmin()

        val map = if (isDebugAdmin) {
            ParcelableSparseArrayOfParcelableStringSparseArray()
        } else {
            cachedResult.map ?: ParcelableSparseArrayOfParcelableStringSparseArray()
        }

        // An empty map sends no date, so everything is requested; with a cached date of 12:00, the
        // request asks from 11:45.
        val lastUpdate = if (map.size() == 0) null else cachedResult.date
        // ask for changes starting 15 minutes before the cached date
        val response = requestBody.SendInline((lastUpdate?.run { Date(time - 15 * 60 * 1000L) }))

        // A failed request returns null and leaves the cached object untouched.
        if (!response.isOk) return null

        // The response body string is turned back into UTF-8 bytes so JsonReader can stream it
        // instead of building a tree.
        val inputStream = ByteArrayInputStream((response.data as DataResultDynamic).body.toByteArray(Charset.forName("UTF-8")))
        val reader = JsonReader(InputStreamReader(inputStream, Charset.forName("UTF-8")))

        // Parser state: group collects the strings of the object being read, currentGroup holds
        // its name once seen, name is the last field name, and skipSlash records per object
        // whether escape sequences need unescaping.
        var group: SerializableSparseArray<String>? = null
        var currentGroup: String? = null
        var name = ""
        var value: String
        var skipSlash: Boolean? = null
        var groupLang = false

        // Every token is consumed by some branch, so the loop always advances until END_DOCUMENT.
        loop@ while (true) {
            when (reader.peek()) {
                JsonToken.STRING -> {
                    value = reader.nextString()
                    when {
                        // The string right after the group-name field becomes the current group's
                        // name.
                        groupLang -> currentGroup = value
                        // Only fields with two-character names are stored as translations, keyed
                        // by the hash of that name; empty values and values seen before any group
                        // exists are dropped.
                        name.length == 2 -> {
                            if (value.length > 0 && group != null) {
                                // The first stored value of each object decides unescaping for the
                                // whole object: if it contains a backslash, it and every later
                                // value have literal \n, \r, \' and \" sequences turned into the
                                // real characters.
                                if (skipSlash == null) skipSlash = value.indexOf("\\", 0) > -1
                                if (skipSlash == true) value = TextUtils2.replace(value, arrayTargets, arrayReplacements)
                                group.put(name.hashCode(), value)
                            }
                        }
                    }
                }
                JsonToken.NAME -> {
                    name = reader.nextName()
                    // field names are matched by their hash codes
                    groupLang = name.hashCode() == 937833615
                    val platform = name.hashCode() == 1985582893
                    val date = name.hashCode() == 88175949

                    when {
                        // Seeing the group-name field starts a new empty group; its name arrives
                        // as the next string token.
                        groupLang -> group = ParcelableStringSparseArray()
                        // Before a group name is known, any field other than the three recognized
                        // hashes causes its value and every remaining name/value pair of the
                        // current object to be skipped.
                        hasAutoSkip && !(name.hashCode() == 100526016 || platform || date) && currentGroup == null -> {
                            reader.skipValue()
                            while (reader.peek() !== JsonToken.END_OBJECT) {
                                reader.skipValue()
                                reader.skipValue()
                            }
                        }
                    }
                }
                JsonToken.END_DOCUMENT -> break@loop
                // Closing an object with a known group name stores the collected group in the
                // result map under the hash of that name; objects without one add nothing.
                JsonToken.END_OBJECT -> {
                    reader.endObject()
                    when {
                        currentGroup != null -> {
                            map.put(currentGroup.hashCode(), group)
                        }
                    }
                }
                // Each new object starts with no group name and an undecided unescape flag.
                JsonToken.BEGIN_OBJECT -> {
                    reader.beginObject()
                    currentGroup = null
                    skipSlash = null
                }
                JsonToken.BEGIN_ARRAY -> reader.beginArray()
                JsonToken.END_ARRAY -> reader.endArray()
                JsonToken.NUMBER -> reader.nextDouble()
                JsonToken.BOOLEAN -> reader.nextBoolean()
                JsonToken.NULL -> reader.nextNull()
                else -> reader.skipValue()
            }
        }

        reader.close()

        // The result is stamped with the server's response date, read as epoch milliseconds, so
        // the next call asks for changes relative to it.
        cachedResult.date = Date((response.data as DataResultDynamic).responseDate.toLong())

        cachedResult.map = map

        // In debug admin mode the freshly downloaded data is parcelled, marshalled to bytes and
        // written under the dev store before being passed to parseHelper; any failure is only
        // printed.
        if (isDebugAdmin) {
            try {

                val p = Parcel.obtain()
                cachedResult.writeToParcel(p, 0)
                p.setDataPosition(0)
                val body = p.marshall()
                val file = IO.FileFromStoreAndName("dev", "translations")
                file.parentFile?.run { mkdirs() }
                SettingHelper.Storage.BytesToFile(file, body, true)
                parseHelper.sendLastTranslations(file)

                p.recycle()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        return cachedResult
    }

    override fun getCacheType(): Int {
        return 1
    }

    override fun isNeedSave(vararg args: Any?): Boolean {
        return true
    }

    /**
     * When true, fields outside a group are skipped wholesale by the parser.
     */
    private var hasAutoSkip = true
    /**
     * Paired by index with arrayReplacements: each two-character backslash sequence maps to the
     * character it denotes.
     */
    private val arrayTargets = arrayOf("\\n", "\\r", "\\'", "\\\"")
    private val arrayReplacements = arrayOf("\n", "\r", "'", "\"")
}
