/*
 * Defines a header-aware list item that fills the bottom of a scrollable list and can show an
 * empty-state text, image and action button, and replaces a DataItemNoDataFix entry with it. The
 * companion's init registers a factory under the subtype string, so the list visualizer builds
 * UIItemScrollableBottomSpace for this item. getId hashes only that string, so every instance has
 * the same identity, while getModifyId hashes the display fields so that a change in them can be
 * detected.
 */
package com.session.scrollheader

import android.content.Context
import android.graphics.Color
import com.session.core.data.DataItemNoDataFix
import com.session.core.extensions.currentTime
import com.session.core.extensions.getStr
import com.garraria.ArgumentHasher
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

class DataItemScrollableBottomSpace(
    val isEmpty: Boolean = false,
    val noDataText: String = getStr("no_data"),
    val noDataImg: String = "baba_lucky_png",
    val offset: Int = 0,
    val bgColor: Int = Color.WHITE,
    val textButton: String? = null,
    val callback: ((Context) -> Unit)? = null,
) : IListRequest.IdentifiedItem, IListRequest.HeaderAware, ListVisualizer.Subtyped {

    /**
     * Read once at construction from currentTime; it is not passed to either hash.
     */
    val createTime = currentTime

    override fun getId(): Int = ArgumentHasher.Get(
        Subtype
    )

    /**
     * callback and createTime are not hashed, so two items that differ only in those count as
     * unmodified.
     */
    override fun getModifyId(): Int = ArgumentHasher.Get(
        isEmpty,
        noDataText,
        noDataImg,
        offset,
        bgColor,
        textButton
    )

    override fun getSubtype(): String = Subtype

    override fun isHeader(): Boolean = true

    companion object {

        private const val Subtype = "DataItemScrollableBottomSpace"

        init {
            ListVisualizer.Register(Subtype) { UIItemScrollableBottomSpace(it) }
        }

        /**
         * Scans the whole list, and a later DataItemNoDataFix overwrites the fields taken from an
         * earlier one, so the last match wins and only that one is removed. If there is no match,
         * a non-empty space item is still appended with the default no-data text. The new item
         * always goes at the end of the list, wherever the removed entry was.
         */
        fun replaceEmptyView(list: ArrayList<Any>, offset: Int) {
            var noDataText = getStr("no_data")
            var item: DataItemNoDataFix? = null
            var bottomActionText: String? = null
            var callback: ((Context) -> Unit)? = null
            var isEmpty = false

            list.forEach {
                if (it is DataItemNoDataFix) {
                    item = it
                    isEmpty = true
                    noDataText = it.text.toString()
                    bottomActionText = it.textButton
                    callback = it.callback
                }
            }
            // Removal waits until forEach has finished, so the list is not changed while it is
            // being iterated.
            item?.let(list::remove)
            list.add(
                DataItemScrollableBottomSpace(
                    isEmpty = isEmpty,
                    offset = offset,
                    noDataText = noDataText,
                    textButton = bottomActionText,
                    callback = callback
                )
            )
        }

    }
}
