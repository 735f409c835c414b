/*
 * A list row that shows one error record: an optional screenshot on the left and a block of text
 * with the record's fields. setData reads a base64 "screenshot" string and decodes it into
 * imageLayout, or clears the image when the key is missing. It then sets the text view's margins
 * and minimum height for whichever case applies. Last, it fills the text with the record's fields.
 */
package com.session.parse.ui

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.TextView
import com.session.core.drawable.DrawableLine
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.withMaxLength
import com.session.core.ui.FitImageLayout
import com.session.core.utils.PaintsSessia
import com.garraria.AppInfo
import com.garraria.RealSizes
import net.iharder.Base64
import com.garraria.shorts.LPR
import com.garraria.ui.ImageTarget
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic
import java.io.IOException

class UIItemParseError(context: Context) : BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {

    var imageLayout = FitImageLayout(context)
    var textView = TextView(context).apply {
        PaintsSessia.SetBlack(this, 12)
        minimumHeight = RealSizes.d210
        setPadding(0, 0, 0, RealSizes.d5)
    }

    init {
        setBackgroundSafe(DrawableLine(0, 0))
        addView(
            imageLayout,
            LPR.create(RealSizes.d106, RealSizes.d190).margins(RealSizes.d10, RealSizes.d10).get()
        )
        addView(textView)
    }

    /**
     * Decodes on the calling thread. An IOException from Base64.decode clears the target, while
     * other exceptions reach the caller.
     */
    fun LoadBase64Sync(image: ImageTarget, base64: String) {
        try {
            val array = Base64.decode(base64)
            val bitmap = BitmapFactory.decodeByteArray(array, 0, array.size, AppInfo.getOptions())
            // decodeByteArray returns null when the bytes are not a decodable image
            if (bitmap != null) image.Set(bitmap, true) else image.Clear()
        } catch (ex: IOException) {
            image.Clear()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        val bitmapBase64 = data.getString(null, "screenshot")

        // Each call sets the image, the margins and the minimum height in both branches, so
        // nothing from an earlier record's layout is kept. With a screenshot, the text starts d130
        // from the left to clear the image, which sits at d10 with width d106.
        if (bitmapBase64 != null) {
            LoadBase64Sync(imageLayout, bitmapBase64)

            textView.layoutParams =
                LPR.createMW().margins(RealSizes.d130, RealSizes.d10, RealSizes.d10).get()
            textView.minimumHeight = RealSizes.d220
        }

        if (bitmapBase64 == null) {
            imageLayout.Clear()

            // Without a screenshot, the minimum height is reset to 0 so the row shrinks to fit the
            // text alone.
            textView.minimumHeight = 0
            textView.layoutParams =
                LPR.createMW().margins(RealSizes.d10, RealSizes.d10, RealSizes.d10).get()
        }

        // A missing field defaults to an empty string and leaves a blank line. The stacktrace and
        // text values pass through withMaxLength(140).
        textView.text =
            "${data.getString("", "ua")}\n${data.getString("", "memberId")}\n${
                data.getString(
                    "",
                    "time"
                )
            }\n\n${data.getString("", "stacktrace").withMaxLength(140)}\n\n${
                data.getString(
                    "",
                    "text"
                ).withMaxLength(140)
            }"
    }

}
