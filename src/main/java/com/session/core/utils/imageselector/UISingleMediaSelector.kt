/*
 * A view that holds one picked image or video: tapping the empty frame or the add badge opens a
 * file picker, while tapping a filled frame opens the video player or the gallery. The file comes
 * back through pickFile, and is either encoded to a JPEG string on the device or uploaded,
 * depending on isMultipart, before onChange reports it. pathOrUrl is the shared state that decides
 * between picking and viewing, and it is set by a finished pick, setImage or setVideo. The
 * preview's height follows the aspect ratio of cropType.
 */
package com.session.core.utils.imageselector

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.activity.gallery.DataGallery
import com.session.core.extensions.click
import com.session.core.extensions.elevationSafe
import com.session.core.extensions.getMeasureSize
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.hideProgress
import com.session.core.extensions.isImageUrl
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.extensions.showProgress
import com.session.core.ui.ResourceImageLayout
import com.session.core.utils.CoreStarter
import com.session.core.utils.PickFileHelper
import com.session.core.utils.PickFileParamsBuilder
import com.session.core.utils.pickFile
import com.garraria.DrawableUtils
import com.garraria.RealSizes
import com.garraria.image.CropType
import com.garraria.image.ImageLoader
import com.garraria.io.IO
import com.garraria.shorts.LPR
import com.garraria.ui.ImageLayout

@SuppressLint("ViewConstructor")
class UISingleMediaSelector constructor(
    context: Context,
    val isVideo: Boolean = false,
    val isVideoOnly: Boolean = false
) : RelativeLayout(context) {

    /**
     * While this is null, a tap on the frame starts a pick instead of opening a viewer.
     */
    private var pathOrUrl: String? = null

    private var bkgrColor: Int? = null
    /**
     * Gets the JPEG string and null when isMultipart is false, or the upload key and preview key
     * after an upload.
     */
    var onChange: ((String, String?) -> Unit)? = null

    var size: Int? = null
    private var maxDimension = 1600

    var isMultipart = true

    var cropType: CropType = CropType.RECT4x3

    /**
     * True only when videos are allowed but not required; it changes the Set flag and turns off
     * the aspect-ratio height.
     */
    private val isMixedContent: Boolean get() = isVideo && !isVideoOnly

    val titleText: TextView = TextView(context).apply { click { } }
    private val frame = RelativeLayout(context).apply {
        setBackgroundSafe(DrawableUtils.Round(0xFFF6F6F6.toInt(), RealSizes.f8))
        elevationSafe(RealSizes.f4)
        setClipToOutlineSafe(true)
        click {
            val path = pathOrUrl
            // A path that is not an image URL opens the video player, but only if isVideo is set;
            // otherwise the gallery opens.
            if (path == null) addMedia()
            else if (isVideo && !path.isImageUrl()) CoreStarter.Video(context, path)
            else CoreStarter.Gallery(context, DataGallery(path))
        }
    }
    private val image: ImageLayout = object : ImageLayout(context) {
        override fun Set(b: Bitmap, flag: Boolean) {
            // The caller's flag is ignored and replaced by the negation of isMixedContent.
            super.Set(b, !isMixedContent)
        }

        // Height follows the crop aspect ratio unless the selector mixes images and videos.
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // Despite its name, this is the height spec. For example, a width of 800 with a ratio
            // of 4/3 gives a height of 600, and a null ratio gives a square.
            val widthSize =
                if (isMixedContent) widthMeasureSpec
                else getMeasureSpec(
                    (getMeasureSize(widthMeasureSpec) / (cropType.aspectRatio ?: 1.0)).toInt()
                )
            super.onMeasure(widthMeasureSpec, widthSize)
        }
    }

    private val addDeleteImage: ResourceImageLayout = ResourceImageLayout(context).apply {
        setPadding(RealSizes.d10, 0, 0, RealSizes.d10)
        elevationSafe(RealSizes.f5)
        setResource("ic_picker_add_svg", false)
        click { addMedia() }
    }

    init {
        addView(titleText, LPR.createMW().marginLeft(RealSizes.d6).get())
        addView(
            frame,
            LPR.createMW().below(titleText).margin(RealSizes.d6).get()
        )

        val backRes =
            if (isVideoOnly) "video_picker_empty_svg" else "ic_picker_empty_svg"
        val backImage = ResourceImageLayout(context).apply { setResource(backRes, false) }
        frame.addView(
            backImage,
            LPR.create(RealSizes.d60, RealSizes.d45).center().get()
        )
        // Added after backImage so the preview draws over the placeholder.
        frame.addView(image, LPR.createMW().get())

        // Its elevation is higher than the frame's, so the badge stays above it at the top right.
        addView(
            addDeleteImage,
            LPR
                .create(RealSizes.d35, RealSizes.d35)
                .below(titleText).right().get()
        )

    }

    private fun addMedia() {
        // False only when isVideo and isVideoOnly are both set.
        val isImage = !(isVideoOnly && isVideo)
        pickFile(
            this,
            PickFileParamsBuilder.create(isImage, isVideo)
                .gallery(isImage, isVideo && !isVideoOnly)
                .maxDimension(maxDimension)
                .editor(cropType, size)
                .resultFile { pickedFile ->
                    if (!isMultipart) {
                        // If the picked file has no bitmap, nothing changes and onChange is not
                        // called.
                        pickedFile.bitmap?.let { bmp ->
                            pathOrUrl = pickedFile.path
                            image.Set(bmp, true)
                            bkgrColor?.let(image::setBackgroundColor)
                            // If encoding fails, the preview is still shown, but onChange is
                            // skipped.
                            try {
                                IO.BitmapToJPGString(bmp)
                            } catch (e: Throwable) {
                                null
                            }?.let { onChange?.invoke(it, null) }
                        }
                        return@resultFile
                    }

                    // The progress shown here is hidden in the upload callback, whether or not a
                    // key came back.
                    showProgress()
                    PickFileHelper.uploadPickedFile(pickedFile) { resultFile ->
                        if (resultFile.key != null) {
                            // With a null key, the view and pathOrUrl keep their previous state.
                            pathOrUrl = resultFile.url
                            image.Set(pickedFile.bitmap, true)
                            bkgrColor?.let(image::setBackgroundColor)
                            onChange?.invoke(resultFile.key!!, resultFile.previewKey)
                        }
                        hideProgress()
                    }
                }
        )
    }

    fun setBkgrColor(color: Int) {
        // Only stored here; the colour is applied the next time an image is set.
        bkgrColor = color
    }

    fun setImage(url: String) {
        pathOrUrl = url
        ImageLoader.Load(image, url)
        bkgrColor?.let(image::setBackgroundColor)
    }

    fun setVideo(videoUrl: String, previewUrl: String) {
        pathOrUrl = videoUrl
        // Unlike setImage, this does not apply bkgrColor.
        ImageLoader.Load(image, previewUrl)
    }

}
