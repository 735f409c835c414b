/*
 * Builds PickFileParams fluently. A companion factory sets the camera photo and video flags and
 * may add a gallery option; chained setters then fill the other options. resultFile or resultUrl
 * ends the chain: it stores the callback, passes the params to waitForEndBuilder when that is
 * non-null, and returns them. Each builder wraps a single params object, so a second result call
 * adds its callback to that same object and invokes waitForEndBuilder again.
 */
package com.session.core.utils

import android.graphics.Bitmap

import com.session.core.interfaces.getCropperOpt
import com.garraria.image.CropType

class PickFileParamsBuilder private constructor(withPhoto: Boolean, withVideo: Boolean)
{
    private val data = PickFileParams(withPhoto, withVideo)

    companion object
    {
        const val waitMaxDimensionConst = 1400

        fun create(withPhoto: Boolean = true, withVideo: Boolean = false): PickFileParamsBuilder
        {
            return PickFileParamsBuilder(withPhoto, withVideo)
        }

        // With withGallery false this equals photoCamera(); otherwise it also offers a photo-only
        // gallery.
        fun photo(withGallery: Boolean = true): PickFileParamsBuilder
        {
            val data = PickFileParamsBuilder.create(true, false)

            if (withGallery)
                data.gallery(true, false)

            return data
        }

        fun photoCamera(): PickFileParamsBuilder
        {
            return PickFileParamsBuilder.create(true, false)
        }

        // Same flags as any(), but with no gallery option.
        fun photoOrVideoCamera(): PickFileParamsBuilder
        {
            return PickFileParamsBuilder.create(true, true)
        }

        fun videoCamera(): PickFileParamsBuilder
        {
            return PickFileParamsBuilder.create(false, true)
        }

        fun video(withGallery: Boolean = true): PickFileParamsBuilder
        {
            val data = PickFileParamsBuilder.create(false, true)

            if (withGallery)
                data.gallery(false, true)

            return data
        }

        fun any(): PickFileParamsBuilder
        {
            return PickFileParamsBuilder.create(true, true)
                .gallery(true, true)
        }

        fun nothing(): PickFileParamsBuilder
        {
            return PickFileParamsBuilder.create(false, false)
        }
    }

    fun maxDimension(dimension: Int): PickFileParamsBuilder
    {
        this.data.waitMaxDimension = dimension
        return this
    }

    /**
     * Replaces any earlier gallery setting; the defaults allow photos only.
     */
    fun gallery(withPhoto: Boolean = true, withVideo: Boolean = false): PickFileParamsBuilder
    {
        data.gallery = PickFileGalleryParams(withPhoto, withVideo)
        return this
    }

    fun addCustomItem(title: String, callback: () -> Unit): PickFileParamsBuilder
    {
        // The map is created on first use; adding the same title again replaces its earlier
        // callback.
        if (data.customSelectorTitles == null)
            data.customSelectorTitles = HashMap()

        data.customSelectorTitles?.put(title, callback)

        return this
    }

    fun editor(cropType: CropType = CropType.RECT, expectedWidth: Int? = null, forBitmap: Bitmap? = null): PickFileParamsBuilder
    {
        // The editor is stored only when getCropperOpt() is non-null; otherwise the call does
        // nothing and any earlier editor value stays.
        if (getCropperOpt() != null)
            data.editor = PickFileEditorParams(cropType, expectedWidth, forBitmap)

        return this
    }

    fun editorAvatar(bitmap: Bitmap? = null): PickFileParamsBuilder
    {
        // Example: editorAvatar() gives a CIRCLE1x1 crop with expectedWidth 300 and no bitmap.
        return editor(CropType.CIRCLE1x1, 300, bitmap)
    }

    fun title(title: String?): PickFileParamsBuilder
    {
        this.data.title = title
        return this
    }

    fun resultFile(callback: (PickFileUtils.DataPickFile) -> Unit): PickFileParams
    {
        this.data.callbackFile = callback
        // This runs on every result call, so the hook sees the params with whichever callbacks
        // have been set so far.
        waitForEndBuilder?.invoke(data)
        return data
    }

    fun resultUrl(callback: (PickFileUtils.DataPickFile, url: String) -> Unit): PickFileParams
    {
        this.data.callbackUrl = callback
        waitForEndBuilder?.invoke(data)
        return data
    }
}
