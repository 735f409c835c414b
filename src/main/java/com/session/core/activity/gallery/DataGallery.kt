/*
 * Holds the items the photo viewer shows, the index to open at, and an optional selection
 * callback. The list-based constructor builds one DataImage per URL and reads descriptions, links
 * and video flags at the same index, so any list that is passed must be at least as long as urls.
 * The path constructors build a single item with no description. title and callbackSelector are
 * not set by any constructor.
 */
package com.session.core.activity.gallery

import com.session.core.utils.PickFileHelper

class DataGallery {

    var title: String = ""
    /**
     * Starting index given by the caller; the single-path constructors leave it at 0.
     */
    var current = 0
    var list = ArrayList<DataImage>()
    var callbackSelector: IGallerySelectionDelegate? = null

    class DataImage {
        var url: String? = null
        var description: CharSequence? = ""
        /**
         * Set true only when no description list is given.
         */
        var hasnotDesc = false
        var isGif = false
        var link: String? = null
        var isVideo = false
    }

    /**
     * Delegates with null video flags and links, so each item's video flag comes from
     * PickFileHelper.isVideoFile.
     */
    constructor(current: Int, urls: ArrayList<String>, listDescriptions: ArrayList<CharSequence>?) : this(current, urls, listDescriptions, null, null)

    /**
     * Same as above, but keeps the links.
     */
    constructor(current: Int, urls: ArrayList<String>, listDescriptions: ArrayList<CharSequence>?, links: ArrayList<String>?) : this(current, urls, listDescriptions, null, links)

    constructor(current: Int, urls: ArrayList<String>, listDescriptions: ArrayList<CharSequence>?, isVideo: ArrayList<Boolean>?, links: ArrayList<String>?) {
        // Shared position into the parallel lists, advanced once per URL.
        var i = 0
        this.current = current
        this.list = ArrayList<DataImage>()

        for (url in urls) {
            val image = DataImage()

            if (listDescriptions != null) {
                image.description = listDescriptions[i]
            } else {
                image.hasnotDesc = true
            }

            if (links != null) {
                image.link = links[i]
            }

            // Explicit flags win; without them the flag is derived from the URL.
            if (isVideo != null)
                image.isVideo = isVideo[i]
            else
                image.isVideo = PickFileHelper.isVideoFile(url)

            image.url = url

            this.list.add(image)

            i++
        }
    }

    constructor(path: String) {
        val image = DataImage()
        image.hasnotDesc = true
        image.url = path

        list.add(image)
    }

    constructor(path: String, isGif: Boolean) {
        val image = DataImage()
        image.hasnotDesc = true
        image.isGif = isGif
        image.url = path

        list.add(image)
    }
}
