/*
 * Shows a full-screen dialog where the user crops and rotates a bitmap, then hands the result to a
 * callback. `show` builds the dialog and calls `setData`, which loads the bitmap and crop limits
 * into a `CropImageView`. That view sits inside a `UIScreenEditBitmap`, which is hosted by a nav
 * shell that supplies a back button and check and rotate icons. Accepting with the check icon, or
 * answering yes on back, crops the image. A circle crop is shrunk, the result is scaled to the
 * expected width, and then the callback runs.
 */
package com.session.cropper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.media.ThumbnailUtils
import android.os.Bundle
import android.view.View
import com.session.core.dialog.AbstractDialogView
import com.session.core.dialog.DialogMessage
import com.session.core.extensions.getStr
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.UINavShell
import com.theartofdev.edmodo.cropper.CropImageView
import com.garraria.image.CropType
import com.garraria.shorts.LPR

class DialogEditBitmap private constructor(context: Context) : AbstractDialogView(context) {

    companion object {
        /**
         * Builds the dialog, loads its data and shows it in one call, and returns the dialog.
         */
        fun show(ctx: Context, bitmap: Bitmap, cropType: CropType, expectedWidth: Int?, callback: (Bitmap) -> Unit) =
            DialogEditBitmap(ctx).also {
                it.setData(bitmap, cropType, expectedWidth, callback)
                it.show()
            }
    }

    override fun createBundle(bundle: Bundle?) {}

    override fun isCancelable() = true

    override fun setBundle(bundle: Bundle?) {}

    override fun getDialogHeight(): Int = LPR.MATCH

    override fun getDialogWidth(): Int = LPR.MATCH

    override fun handle(code: Int, data: Any?) {}

    /**
     * While the flag is true, a back press asks whether to save; both answers clear it before
     * hiding.
     */
    override fun isLockBack(): Boolean {
        return isLockBack_
    }

    private val frame = UIScreenEditBitmap(context)
    private val shell = UINavShell(context)

    var callbackImage: ((Bitmap) -> Unit)? = null

    var isLockBack_ = true

    val image: CropImageView = CropImageView(context)

    var cropType = CropType.RECT

    lateinit var bitmap: Bitmap

    /**
     * Resizes only when both an expected width and an aspect ratio exist, and the height is width
     * divided by ratio. For example, width 600 with ratio 2 gives 600x300; otherwise the image is
     * returned as is.
     */
    private fun scale(image: Bitmap): Bitmap {
        return if (expectedWidth != null && cropType.getAspectRatio() != null) {
            val expectedWidth = this.expectedWidth!!
            Bitmap.createScaledBitmap(image, expectedWidth, (expectedWidth.toDouble() / cropType.getAspectRatio()!!.toDouble()).toInt(), true)
        } else {
            image
        }
    }

    var expectedWidth: Int? = null

    init {
        shell.addContent(frame)
        addView(shell, LPR.create().get())
        shell.showSupportButton = false
        shell.setBack(true)
        shell.setOnBackPress {
            if(isLockBack()) {
                // The crop is taken before the question appears, so the preview shown for circle
                // crops matches what "yes" delivers.
                val image = image.croppedImage
                val dialog = DialogMessage.show(context, getStr("warning"), getStr("save_changes_question"), true,
                    getStr("yes").toUpperCase(), View.OnClickListener {
                        isLockBack_ = false
                        // A circle crop wider than 300 pixels becomes a 300x300 centre-cropped
                        // thumbnail before scaling.
                        val toCallback = if(cropType.isCircle() && image.width > 300) ThumbnailUtils.extractThumbnail(image, 300, 300) else image
                        callbackImage?.let { it(scale(toCallback)) }
                        hide()
                    }, getStr("no").toUpperCase(), View.OnClickListener {
                        isLockBack_ = false
                        hide()
                    })
                if(cropType.isCircle()){
                    dialog.setCircleImage(image)
                }
            } else {
                hide()
            }

        }
        shell.setIcons(arrayListOf(
            DataShellIcon(CropperDrawableIds.ic_check_white_24dp, {
                isLockBack_ = false
                val image = image.croppedImage
                val toCallback = scale(if(cropType.isCircle() && image.width > 300) ThumbnailUtils.extractThumbnail(image, 300, 300) else image)
                callbackImage?.let { it(scale(toCallback)) }
                hide()
            }),
            DataShellIcon(CropperDrawableIds.ic_rotate_right_white_24dp, {
                // Rotates the displayed image by 90 degrees on each tap.
                image.rotateImage(90)
            })
        ))
        frame.addView(image, LPR.create().get())
    }

    fun setData(
        bitmap: Bitmap,
        cropType: CropType,
        expectedWidth: Int?,
        callback: (Bitmap) -> Unit
    ) : DialogEditBitmap {

        callbackImage = callback
        this.bitmap = bitmap
        this.cropType = cropType
        this.expectedWidth = expectedWidth

        image.setImageBitmap(bitmap)

        // A fixed ratio is set only when both aspect parts are present.
        if(cropType.getAspectX() != null && cropType.getAspectY() != null) {
            image.setAspectRatio(cropType.getAspectX()!!, cropType.getAspectY()!!)
        } else {
            // With no fixed ratio, the crop window starts as the whole bitmap, so accepting it
            // unchanged returns the full image.
            image.cropRect = Rect(0, 0, bitmap.width, bitmap.height)
        }

        if(cropType.isCircle()) {
            image.cropShape = CropImageView.CropShape.OVAL
        }

        return this

    }

}
