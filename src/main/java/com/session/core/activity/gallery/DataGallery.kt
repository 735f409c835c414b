package com.session.core.activity.gallery

import com.session.core.utils.PickFileHelper

class DataGallery {

    var title: String = ""
    var current = 0
    var list = ArrayList<DataImage>()
    var callbackSelector: IGallerySelectionDelegate? = null

    class DataImage {
        var url: String? = null
        var description: CharSequence? = ""
        var hasnotDesc = false
        var isGif = false
        var link: String? = null
        var isVideo = false
    }

    constructor(current: Int, urls: ArrayList<String>, listDescriptions: ArrayList<CharSequence>?) : this(current, urls, listDescriptions, null, null)

    constructor(current: Int, urls: ArrayList<String>, listDescriptions: ArrayList<CharSequence>?, links: ArrayList<String>?) : this(current, urls, listDescriptions, null, links)

    /**
     * Each non-null list is read by the same index as urls. A list shorter than urls throws
     * IndexOutOfBoundsException.
     */
    constructor(current: Int, urls: ArrayList<String>, listDescriptions: ArrayList<CharSequence>?, isVideo: ArrayList<Boolean>?, links: ArrayList<String>?) {
        var i = 0
        this.current = current
        this.list = ArrayList<DataImage>()

        for (url in urls) {
            val x = DataImage()

            if (listDescriptions != null) {
                x.description = listDescriptions[i]
            } else {
                // Without descriptions, every item is flagged hasnotDesc instead of keeping the
                // empty default.
                x.hasnotDesc = true
            }

            if (links != null) {
                x.link = links[i]
            }

            if (isVideo != null)
                x.isVideo = isVideo[i]
            else
                x.isVideo = PickFileHelper.isVideoFile(url)

            x.url = url

            this.list.add(x)

            i++
        }
    }

    /**
     * Single-item gallery. current stays 0.
     */
    constructor(path: String) {
        val x = DataImage()
        x.hasnotDesc = true
        x.url = path

        list.add(x)
    }

    constructor(path: String, isGif: Boolean) {
        val x = DataImage()
        x.hasnotDesc = true
        x.isGif = isGif
        x.url = path

        list.add(x)
    }
}
