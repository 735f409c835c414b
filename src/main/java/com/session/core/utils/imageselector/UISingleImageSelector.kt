/*
 * Shows a titled single-image picker. Tapping the frame opens the current image in the gallery, or
 * starts picking when none is set, while the corner button always starts picking. A picked photo
 * is capped at 1600px and passed through an editor with cropType and size. In multipart mode it is
 * uploaded and onChange gets the upload key; otherwise it is encoded to a JPG string and onChange
 * gets that. setImage loads a remote URL and reports null, and the image height follows cropType's
 * aspect ratio.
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

class UISingleImageSelector(context: Context) : RelativeLayout(context) {

    /**
     * When true, picked files are uploaded and onChange receives the upload key instead of encoded
     * image data.
     */
    var isMultipart = false
    var cropType = CropType.RECT4x3
    var size:Int? = null
    var onChange:((String?)->Unit)? = null
    /**
     * Null until an image is shown; once set, a frame tap opens the gallery instead of the picker.
     */
    private var pathOrUrl:String? = null
    /**
     * Applied to the image each time one is set, so setBkgrColor does not repaint an image already
     * shown.
     */
    private var bkgrColor:Int? = null

    @SuppressLint("ResourceType")
    val titleText = TextView(context).also {
        // A fixed id lets the frame and the button be placed below the title through
        // below(titleText.id).
        it.id = 1
        // Empty handler: taps on the title are consumed without action
        it.click {

        }
    }

    private val frame = RelativeLayout(context).also {
        it.setBackgroundSafe(DrawableUtils.Round(0xFFF6F6F6.toInt(), RealSizes.f8))
        it.elevationSafe(RealSizes.f4)
        it.setClipToOutlineSafe(true)
        it.click {
            pathOrUrl?.let { path ->
                CoreStarter.Gallery(context, DataGallery(path))
            } ?: addImage()
        }
    }

    private val image = object : ImageLayout(context) {

        override fun Set(b: Bitmap, start: Boolean) {
            super.Set(b, true)
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val w = getMeasureSize(widthMeasureSpec)
            // A null aspect ratio gives a square image; with a ratio of 2.0, a 400px width
            // measures 200px tall.
            val h = (w / (cropType.aspectRatio ?: 1.0)).toInt()
            super.onMeasure(widthMeasureSpec, getMeasureSpec(h))
        }

    }

    private val addDeleteImage = ResourceImageLayout(context).apply {
        setPadding(RealSizes.d10, 0, 0, RealSizes.d10)
        elevationSafe(RealSizes.f5)
        setResource("ic_picker_add_svg", false)
        click {
            addImage()
        }
    }

    init {
        addView(titleText, LPR.createMW().marginLeft(RealSizes.d6).get())
        addView(frame, LPR.createMW().below(titleText.id).margin(RealSizes.d6).get())
        ResourceImageLayout(context).apply {
            setResource("ic_picker_empty_svg", false)
            frame.addView(this, LPR.create(RealSizes.d40, RealSizes.d30).center().get())
        }
        frame.addView(image, LPR.createMW().get())
        addView(addDeleteImage, LPR.create(RealSizes.d35, RealSizes.d35).below(titleText.id).right().get())
    }

    /**
     * Every result path updates pathOrUrl and the image before calling onChange, so a frame tap
     * after a successful pick opens the gallery.
     */
    private fun addImage() = pickFile(PickFileParamsBuilder.photo().maxDimension(1600).editor(cropType, size).resultFile {file->
        if (isMultipart) {
            showProgress()
            // The progress indicator is hidden whether or not a key comes back; without a key, the
            // image, pathOrUrl and onChange stay untouched.
            PickFileHelper.uploadPickedFile(file) {pickedFile->
                if (pickedFile.key != null) {
                    pathOrUrl = pickedFile.url
                    // The local picked bitmap is displayed rather than the uploaded copy, and
                    // file.bitmap is asserted non-null here.
                    image.Set(file.bitmap!!, true)
                    bkgrColor?.let { image.setBackgroundColor(it) }
                    onChange?.invoke(pickedFile.key)
                }
                hideProgress()
            }
        } else {
            file.bitmap?.let {
                pathOrUrl = file.path
                image.Set(it, true)
                bkgrColor?.let { image.setBackgroundColor(it) }
                // Encoding errors are swallowed: the image stays displayed, but onChange is not
                // called.
                val jpg = try {
                    IO.BitmapToJPGString(it)
                } catch (e: Throwable) {
                    null
                }
                if (jpg != null) {
                    onChange?.invoke(jpg)
                }
            }
        }

    })

    fun setImage(url:String) {
        pathOrUrl = url
        ImageLoader.Load(image, url)
        bkgrColor?.let { image.setBackgroundColor(it) }
        // onChange gets null because a remote image brings no new data to report.
        onChange?.invoke(null)
    }

    fun setBkgrColor(color: Int) {
        bkgrColor = color
    }

}
