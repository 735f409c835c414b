/*
 * Supplies an ordered list of class names. Names recently passed to addPriority come first. They
 * are followed by a cached part: a null entry, then common platform and JSON types, then class
 * names read from the app's own dex file. The priority names persist in a solid-file setting. The
 * cached part is built once, on first access, by scanning the package code path.
 */
package com.session.parse.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Movie
import android.text.StaticLayout
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.garraria.AppHolder
import com.garraria.EventsUtils
import com.garraria.jsonobj.JSONArray
import com.garraria.jsonobj.JSONObject
import com.garraria.setting.SettingHelper
import dalvik.system.DexFile
import java.io.File
import java.util.Date
import java.util.HashMap

object ClassScanner {

    private val storagePriority: SettingHelper.Storage<ArrayList<String>> by lazy {
        SettingHelper.Storage(
            EventsUtils.Id("ClassScannerPriority"),
            arrayListOf<String>()
        ).apply { cacheType = SettingHelper.CacheType.SolidFile }
    }

    /**
     * Moves name to the front, dropping earlier copies, then trims to ten entries. For example,
     * with ten stored names, adding a new one drops the name that was at index 9 before insertion.
     */
    fun addPriority(name: String) {
        val priority = storagePriority.get()
        priority.removeAll { it == name }
        priority.add(0, name)
        while (priority.size > 10) {
            priority.removeAt(10)
        }
        storagePriority.save(priority)
    }

    private val listCache: ArrayList<String?> by lazy {
        arrayListOf<String?>().apply {
            add(null)
            add(Any::class.java.name)
            add(Bitmap::class.java.name)
            add(Bitmap.Config::class.java.name)
            add(Canvas::class.java.name)
            add(Movie::class.java.name)
            add(File::class.java.name)
            add(StaticLayout::class.java.name)
            add(StringBuilder::class.java.name)
            add(String::class.java.name)
            add(Date::class.java.name)
            add(View::class.java.name)
            add(Class::class.java.name)
            add(HashMap::class.java.name)
            add(ArrayList::class.java.name)
            add(Activity::class.java.name)
            add(LinearLayout::class.java.name)
            add(RelativeLayout::class.java.name)
            add(RelativeLayout.LayoutParams::class.java.name)
            add(LinearLayout.LayoutParams::class.java.name)
            add(RelativeLayout.LayoutParams::class.java.name)
            add(Intent::class.java.name)
            add(RelativeLayout::class.java.name)
            add(JSONObject::class.java.name)
            add(JSONArray::class.java.name)
            // Any failure while reading the dex file is printed, and the cache then holds the
            // fixed entries above plus whatever names were added before the failure.
            try {
                val findPackage = AppHolder.get().packageCodePath
                val dexFile = DexFile(findPackage)
                // top-level classes first, nested ones after
                for (entry in dexFile.entries()) {
                    // Only names under the two package prefixes are kept. This first pass takes
                    // names without a dollar sign, so the second pass over the same entries adds
                    // the rest.
                    if ((entry.startsWith("com.session") || entry.startsWith("com.garraria")) && !entry.contains(
                            "$"
                        )
                    ) {
                        add(entry)
                    }
                }
                for (entry in dexFile.entries()) {
                    if ((entry.startsWith("com.session") || entry.startsWith("com.garraria")) && entry.contains(
                            "$"
                        )
                    ) {
                        add(entry)
                    }
                }
                // The dex file is closed only when both passes finish without error.
                dexFile.close()
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }
    }

    /**
     * Builds a new list on every read, so callers may change it without touching the stored
     * priority or the cache.
     */
    val list: ArrayList<String?>
        get() {
            return arrayListOf<String?>().apply {
                addAll(storagePriority.get())
                addAll(listCache)
            }
        }
}
