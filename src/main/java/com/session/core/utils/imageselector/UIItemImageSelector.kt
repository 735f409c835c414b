/*
 * Shows one selectable image cell: a rounded frame holds an empty-state icon and an image, with an
 * add/delete button at the top right and a play badge in the centre. The image is measured so its
 * height follows its width divided by data.cellAspect. Taps on the button are not handled here but
 * passed up through performAction. setData switches between an empty state with the add icon and a
 * filled state with the delete icon, showing a local bitmap first and otherwise loading the URL.
 * The play badge shows only when PickFileHelper judges the picked data a video.
 */
package com.session.core.utils.imageselector

import android.content.Context
import android.graphics.Bitmap
import android.widget.RelativeLayout
import com.session.core.extensions.click
import com.session.core.extensions.elevationSafe
import com.session.core.extensions.getMeasureSize
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.gone
import com.session.core.extensions.performAction
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.extensions.visible
import com.session.core.ui.ResourceImageLayout
import com.session.core.utils.PickFileHelper
import com.garraria.DrawableUtils
import com.garraria.RealSizes
import com.garraria.image.ImageLoader
import com.garraria.shorts.LPR
import com.garraria.ui.ImageLayout
import com.garraria.updater.BaseViewItem

class UIItemImageSelector(context: Context) : BaseViewItem<DataItemImageSelector>(context) {

    private val imagePlay = ResourceImageLayout(context).apply {
        setResource("slide_audio_play_png", false)
        elevationSafe(RealSizes.f5)
    }

    private val frame = RelativeLayout(context).also {
        it.setBackgroundSafe(DrawableUtils.Round(0xFFF6F6F6.toInt(), RealSizes.f8))
        it.elevationSafe(RealSizes.f4)
        it.setClipToOutlineSafe(true)
    }

    private val image = object : ImageLayout(context) {

        override fun Set(b: Bitmap, start: Boolean) {
            // The caller's start flag is ignored, and every bitmap is set with true.
            super.Set(b, true)
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val w = getMeasureSize(widthMeasureSpec)
            // Height is width divided by cellAspect, read at measure time, so a 300px width with
            // cellAspect 1.5 measures the image 200px tall.
            val h = (w / data.cellAspect).toInt()
            super.onMeasure(widthMeasureSpec, getMeasureSpec(h))
        }

    }

    private val addDeleteImage = ResourceImageLayout(context).apply {
        setPadding(RealSizes.d10, 0, 0, RealSizes.d10)
        elevationSafe(RealSizes.f5)
        setResource("ic_picker_add_svg", false)
        click {
            // Add and delete send the same action name, so the receiver must tell them apart by
            // the item's current state.
            performAction(this@UIItemImageSelector, "ActionImageSelectorAddOrDelete")
        }
    }

    init {
        addView(frame, LPR.createMW().margin(RealSizes.d6).get())
        // The empty icon goes into the frame before the image, so a set image draws over it and a
        // cleared image lets it show through.
        ResourceImageLayout(context).apply {
            setResource("ic_picker_empty_svg", false)
            frame.addView(this, LPR.create(RealSizes.d40, RealSizes.d30).center().get())
        }
        frame.addView(image, LPR.createMW().get())
        addView(addDeleteImage, LPR.create(RealSizes.d35, RealSizes.d35).right().get())
        addView(imagePlay, LPR.create(RealSizes.d40, RealSizes.d40).center().get())
    }


    override fun setData(data: DataItemImageSelector) {
        // The cell counts as empty only when there is no picked data and the URL is null or blank.
        if (data.data == null && data.url.isNullOrBlank()) {
            image.Clear()
            addDeleteImage.setResource("ic_picker_add_svg", false)
            gone(imagePlay)
        } else {
            // A picked bitmap wins over the URL; if data.data has no bitmap and the URL is blank,
            // nothing new is loaded into the image.
            if (data.data?.bitmap != null) {
                image.Set(data.data!!.bitmap!!, true)
            } else if (!data.url.isNullOrBlank()) {
                ImageLoader.Load(image, data.url)
            }
            addDeleteImage.setResource("ic_picker_delete_svg", false)
            // The video check needs data.data, so an item filled only from a URL always hides the
            // play badge.
            if (data.data?.let { PickFileHelper.isVideo(it) } == true) {
                visible(imagePlay)
            } else {
                gone(imagePlay)
            }
        }
    }

}
