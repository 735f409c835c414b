/*
 * Shows the contents of one directory, by default the parent of the app's cache directory, as a
 * list on an admin screen. The constructor gives ThreadHelper.execute two blocks: one builds the
 * items, the other receives that list and fills the recycler view. Each child becomes a data item
 * holding its name, total size, formatted modification time and path, plus any storage setting for
 * entries whose name is a number. AllFilesComparator orders the items, and a summary item goes
 * first. Tapping an item opens a nested screen for a directory or a viewer chosen by the file
 * name.
 */
package com.session.parse.ui

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.toContent
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.setDefaultFilter
import com.session.core.utils.CoreStarter
import com.session.core.utils.PickFileHelper
import com.garraria.AppHolder
import com.garraria.ThreadHelper
import com.garraria.jsonobj.JSONObject
import com.garraria.setting.StorageIndex
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.string
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

@SuppressLint("ViewConstructor", "SimpleDateFormat")
class UIScreenAdminAllFiles(context: Context, file: File? = null) : BaseScreen(context), IScreenFilter {
    /**
     * A null argument falls back to root, so a screen opened without a file lists the parent of
     * the cache directory.
     */
    private val file: File = file ?: root

    override fun getInAppUrl(): String {
        // Nested screens append only the directory name, not its full path, so two folders with
        // the same name get the same URL.
        return if (file == root) "/admin/files"
        else "/admin/files/" + file.name
    }

    override fun getTitle(): CharSequence? {
        return file.name
    }

    init {
        ThreadHelper.execute({
            val list = ArrayList<Any>()
            val storages = StorageIndex.getAllStorages()
            val dateFormat = SimpleDateFormat("HH:mm:ss yyyy-MM-dd")
            for (file in this.file.listFiles() ?: emptyArray()) {
                val item = DataResultDynamic.DataItemDynamic()
                item.subtype = UIItemAdminFile.subtype
                item.setString(file.name, "name")
                // Sums the length of every regular file beneath the entry, so a directory reports
                // its whole tree and a plain file only its own length.
                item.setLong(file.walkTopDown().filter { it.isFile }.map { it.length() }.sum(), "size")
                item.setString(dateFormat.format(Date(file.lastModified())), "lastModified")
                item.setInteger(file.path.hashCode(), "id")
                item.setLong(file.lastModified(), "timestamp")
                item.setString(file.path, "file")
                // Only names that parse as an Int are looked up in the storage index; the found
                // map is copied into a JSONObject, and an unknown number stores null.
                file.name.toIntOrNull()?.let { id -> item.setJSONObject(storages[id]?.let { map -> JSONObject().apply { for ((key, value) in map) put(key, value) } }, "setting") }
                file.name.toIntOrNull()?.let { id -> item.setBoolean(storages[id] != null, "hasStorage") }
                list.add(item)
            }
            // Sorting runs before the summary is inserted at index 0, so the summary always stays
            // first.
            if (list.size > 1) list.sortWith(AllFilesComparator())

            // Summary item with the entry count and the total size goes on top
            val summary = DataResultDynamic.DataItemDynamic()
            summary.setInteger(list.size, "length")
            var fullSize = 0L
            // For example, entries of 100 and 250 bytes give a fullSize of 350.
            for (it in list) fullSize += (it as DataResultDynamic.DataItemDynamic).getLong(0L, "size")
            summary.setLong(fullSize, "fullSize")
            list.add(0, summary)

            return@execute list
        }, { list ->
            getUIRecycle(this).apply {
                // Items without a "file" string, such as the summary, do nothing; files with
                // extension "0" open in the photo viewer like images, and any other file opens in
                // UIScreenAdminReadFiles.
                setOnItemClick { _, _, data ->
                    (data as? DataResultDynamic.DataItemDynamic)?.let { string(it, "file") }?.let {
                        val file = File(it)
                        if (file.isDirectory) toContent(UIScreenAdminAllFiles(context, file))
                        else if (PickFileHelper.isVideoFile(file.name)) CoreStarter.Video(context, file.path)
                        else if (PickFileHelper.isImageFile(file.name) || file.extension == "0") CoreStarter.Photo(context, file.path)
                        else toContent(UIScreenAdminReadFiles(context, file))
                    }
                }
                isEnabled = false
                // An empty list is used if the build step delivered null.
                setAdapter(list ?: ArrayList<Any>())
            }
        })
    }

    override fun setFilter(value: String?) {
        setDefaultFilter(getUIRecycle(this), value)
    }

    companion object {
        /**
         * Uses the cache directory itself when it has no parent.
         */
        private val root = File(AppHolder.get().cacheDir.parent ?: AppHolder.get().cacheDir.path)
    }

    override fun getPlaceholder(): CharSequence? {
        return null
    }
}
