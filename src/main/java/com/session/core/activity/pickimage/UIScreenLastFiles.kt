/*
 * Shows the most recently modified images and/or videos from MediaStore in a three-column grid. It
 * either returns one tapped file to the calling Activity or, when customCallback is set, keeps a
 * numbered multi-selection. setData first shows a cached list of up to 18 URIs kept through
 * storageNull. It then queries MediaStore through createLastFilesList inside ThreadHelper.execute,
 * and the completion block rebuilds the grid with setupList. Selection order lives only in
 * selectedFiles, and applySelection copies each URI's 1-based position into the items' isChecked.
 * Taps are ignored while isPreloading is true, and setData clears it once the refresh finishes.
 */
package com.session.core.activity.pickimage

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import com.session.core.BaseApp
import com.session.core.activity.gallery.DataGallery
import com.session.core.activity.gallery.IGallerySelectionDelegate
import com.session.core.extensions.storageNull
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.utils.CoreStarter
import com.garraria.Logger
import com.garraria.ThreadHelper
import com.garraria.jsonobj.JSONArray
import com.garraria.jsonobj.JSONObject
import com.garraria.updater.DataResultDynamic
import kotlin.math.min

@SuppressLint("ViewConstructor")
class UIScreenLastFiles(context: Context, private val hasImage: Boolean, private val hasVideo: Boolean) : BaseScreen(context) {

    /**
     * When non-null, the screen is in multi-select mode (see isCheckable) and gets the checked
     * items in selection order after every toggle. It needs to be set before setData, because
     * items loaded earlier get isChecked null instead of 0.
     */
    var customCallback: ((List<DataItemFile>) -> Unit)? = null
    /**
     * Holds the list last passed to setupList and stays null until then, which is how setData
     * decides to show the cached list. It is also the source for applySelection and the gallery.
     */
    private var lastAdapter: ArrayList<Any>? = null
    private var isPreloading = true
    private val selectedFiles = ArrayList<String>()
    /**
     * Caps additions in performSelectAction; removals are always allowed, so with 9 selected a
     * tenth tap does nothing.
     */
    private var maxSelection = 9

    @Suppress("PrivatePropertyName")
    private val maxSizeConst = 3000

    /**
     * Limits how many entries of files setupList shows. The fallback query in createLastFilesList
     * has no LIMIT and can return more than maxSizeConst.
     */
    private var maxSize = maxSizeConst
    private val listView = getUIRecycle().apply {
        isEnabled = false
        setGrid(3)
        setOnlyChangeAll(true)
    }

    init {
        this.setBackgroundColor(Color.WHITE)
        listView.setOnItemClick { view, index, item ->
            try {
                if (item is DataItemFile) {
                    if (isPreloading) return@setOnItemClick

                    // Taps outside an item's checkbox open the file instead of selecting it
                    val checkItem = view as? UIItemFile
                    // A view that is not a UIItemFile makes checkItem null, and null != false is
                    // true, so such taps count as selection taps.
                    val checkSelect = checkItem?.isTouchCheckbox != false

                    when {
                        // In single-pick mode the item name is the content URI string, returned as
                        // Intent data with RESULT_OK. The cast fails unless the context is an
                        // Activity, and the catch below only prints that failure.
                        !isCheckable() -> {
                            val conText = context
                            val data = Intent()
                            data.data = Uri.parse(item.name)
                            (conText as Activity).apply {
                                setResult(Activity.RESULT_OK, data)
                                finish()
                            }
                        }

                        checkSelect -> {
                            performSelectAction(item.name)
                            return@setOnItemClick
                        }

                        else -> {
                            showFileContent(item)
                        }
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    private var files = ArrayList<DataItemFile>()

    private var lastStoredFiles: DataResultDynamic? by storageNull<DataResultDynamic>("UIScreenLastFiles.lastStoredFiles.${hasImage}.$hasVideo")

    /**
     * Each file's number is its position in selectedFiles plus one, and 0 if absent. For
     * selectedFiles [a, b], a gets 1, b gets 2, others 0, and the result is [a, b]. Rows are
     * redrawn only when their number changes, and the result is empty while lastAdapter is null.
     */
    private fun applySelection(): List<DataItemFile> {
        val adapter = lastAdapter
        val selectedItems = adapter?.let { items ->
            items.mapNotNull { item ->
                val check = item as? DataItemFile ?: return@mapNotNull null
                val index = selectedFiles.indexOf(check.name) + 1
                if (check.isChecked != index) {
                    check.isChecked = index
                    listView.update(item)
                }
                if ((check.isChecked ?: 0) > 0) check else null
            }.sortedBy { file -> file.isChecked ?: 0 }
        } ?: emptyList()
        return selectedItems
    }

    private fun isCheckable(): Boolean {
        return customCallback != null
    }

    /**
     * The callback fires even when nothing changed, for example when the cap blocked an addition.
     */
    private fun performSelectAction(url: String) {
        if (selectedFiles.contains(url)) {
            selectedFiles.remove(url)
        } else if (selectedFiles.size < maxSelection) {
            selectedFiles.add(url)
        }
        val selectedItems = applySelection()
        customCallback?.invoke(selectedItems)
    }


    private fun setupList() {
        val items = ArrayList<Any>().apply {
            var index = 0
            // With 5000 queried files and maxSize 3000, only the first 3000, newest first, are
            // shown.
            val max = min(maxSize, files.size)
            while (index < max) {
                val file = files[index]
                // Resets any checkmark left from an earlier list; applySelection restores numbers
                // on the next selection change.
                file.isChecked = if (isCheckable()) 0 else null
                add(file)
                index++
            }
            // An empty result still fills the grid with six placeholders, indices 0 to 5.
            if (isEmpty()) {
                for (i in 0..5) {
                    add(DataItemPlaceholder(i))
                }
            }
        }
        listView.setAdapter(items)
        lastAdapter = items

        // The scroll to the top happens only during the first load, not on later rebuilds.
        if (isPreloading) {
            listView.scrollToTopWithDuration(10f)
        }
    }

    private fun showFileContent(dataItemFile: DataItemFile) {
        if (dataItemFile.isVideo) {
            CoreStarter.Video(context, dataItemFile.name)
        } else {
            // Both lists walk the same adapter items in the same order, so URIs and video flags
            // stay aligned by index, and currentIndex points at the tapped file. Without an
            // adapter a single-file gallery is used.
            val gallery = lastAdapter?.let { items ->

                val filesDirect = ArrayList<String>().apply {
                    items.forEach { item ->
                        (item as? DataItemFile)?.name?.let {
                            add(it)
                        }
                    }
                }
                val filesVideo = ArrayList<Boolean>().apply {
                    items.forEach { item ->
                        (item as? DataItemFile)?.isVideo?.let {
                            add(it)
                        }
                    }
                }

                val currentIndex = filesDirect.indexOf(dataItemFile.name)

                DataGallery(currentIndex, filesDirect, null, filesVideo, null)
            } ?: DataGallery(dataItemFile.name)

            if (isCheckable()) {
                // The gallery shares selectedFiles, so it shows the same 1-based numbers, and
                // toggling there also updates this grid and invokes customCallback.
                gallery.callbackSelector = object : IGallerySelectionDelegate {
                    override fun isSelected(url: String): Int {
                        return selectedFiles.indexOf(url) + 1
                    }

                    override fun performSelectAction(url: String) {
                        this@UIScreenLastFiles.performSelectAction(url)
                    }

                }
            }

            CoreStarter.Gallery(context, gallery)
        }
    }

    override fun handle(i: Int, d: Any?) {

    }

    override fun getIcons(): ArrayList<DataShellIcon>? {
        return null
    }

    override fun getTitle(): CharSequence {
        return ""
    }

    override fun hasSupportButton(): Boolean {
        return false
    }

    fun setData() {
        // Show the cached list first, then refresh it from MediaStore in the background
        if (lastAdapter == null) {
            isPreloading = true
            lastStoredFiles?.let { storedFiles ->
                val cachedItems = ArrayList<Any>()
                storedFiles.itterate("files") { obj ->
                    val file = DataItemFile(obj.getString(null, "url"))
                    file.isChecked = if (isCheckable()) 0 else null
                    cachedItems.add(file)
                }
                listView.setAdapter(cachedItems)
            }
        }

        // Shared by both blocks: the first assigns the query result and the second compares it
        // against files.
        var lastFiles = ArrayList<DataItemFile>()
        ThreadHelper.execute({
            try {
                lastFiles = createLastFilesList(hasImage, hasVideo, maxSizeConst)
                // The cache is rewritten when none exists or the newest entry differs from the
                // shown list. On the first call files is empty, so any non-empty result rewrites
                // it, and only the first 18 URIs are stored.
                if ((lastStoredFiles == null) || (files.firstOrNull() != lastFiles.firstOrNull())) {
                    val storedFiles = DataResultDynamic("{}")
                    val arr = JSONArray()
                    lastFiles.subList(0, min(18, lastFiles.size)).forEach {
                        arr.put(JSONObject().apply {
                            put("url", it.name)
                        })
                    }
                    storedFiles.setJSONArray(arr, "files")
                    lastStoredFiles = storedFiles
                }
            } catch (e: Throwable) {
                Logger.send("ErrorLastFiles", e)
            }
        }, {
            // The grid is rebuilt when the query found nothing, which shows placeholders, or when
            // the newest file changed; otherwise the current list and its selection stay.
            if (lastFiles.isEmpty() || (files.firstOrNull() != lastFiles.firstOrNull())) {
                files = lastFiles
                setupList()
            }
            isPreloading = false
        })
    }

    /**
     * Clears checkmarks on screen without invoking customCallback.
     */
    fun uncheckAll() {
        selectedFiles.clear()
        applySelection()
    }

    companion object {

        /**
         * The filter is video only when just hasVideo is set, image or video when both are set,
         * and otherwise images, including when both flags are false. Rows come newest-modified
         * first, and each becomes a content URI with its _ID appended, flagged when the media type
         * is video.
         */
        fun createLastFilesList(hasImage: Boolean = true, hasVideo: Boolean = false, limit: Int): ArrayList<DataItemFile> {
            val files = ArrayList<DataItemFile>()
            val projection = arrayOf(MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE)
            val selection = if (hasVideo && !hasImage) "${MediaStore.Files.FileColumns.MEDIA_TYPE}=${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO}" else if (hasVideo && hasImage) "${MediaStore.Files.FileColumns.MEDIA_TYPE}=${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE} OR ${MediaStore.Files.FileColumns.MEDIA_TYPE}=${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO}" else "${MediaStore.Files.FileColumns.MEDIA_TYPE}=${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE}"
            val contentUri = MediaStore.Files.getContentUri("external")
            var cursor: Cursor? = null
            // Some providers reject LIMIT in the sort order; fall back to an unlimited query
            try {
                // A rejected query leaves cursor null, which triggers the unlimited query below.
                cursor = BaseApp.getCurrent().contentResolver.query(contentUri, projection, selection, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC LIMIT $limit")
            } catch (e: Throwable) {
            }
            if (cursor == null) {
                cursor = BaseApp.getCurrent().contentResolver.query(contentUri, projection, selection, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC")
            }
            // If both queries yield null, the result is an empty list, and setData then shows
            // placeholders.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val imageId = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID))
                    val mediaType = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE))
                    val imageUri = ContentUris.withAppendedId(contentUri, imageId)
                    val url = imageUri.toString()
                    files.add(DataItemFile(url, mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO))
                }
                cursor.close()
            }
            return files
        }
    }
}
