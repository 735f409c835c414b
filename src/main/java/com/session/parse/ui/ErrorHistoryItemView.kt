/*
 * Draws one error-history record as a list row: an optional screenshot decoded from the record's
 * base64 "screenshot" field, a header text block beside it, and a second text block underneath
 * holding the longer fields. setData decodes the image synchronously through
 * UIScreenParseErrorHistoryDetail.LoadBase64Sync and keeps the header indented past the image, or
 * clears the image and moves the header to the left edge when there is no screenshot. Both
 * branches set the image, the header's margins and its minimum height, so nothing from an earlier
 * record carries over into the next call.
 */
package com.session.parse.ui

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.session.core.ui.FitImageLayout
import com.session.core.utils.PaintsSessia
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

class ErrorHistoryItemView(context: Context) : BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {

    var imageLayout = FitImageLayout(context)
    var textView = TextView(context).apply {
        PaintsSessia.SetBlack(this, 12)
        minimumHeight = RealSizes.d210
        setPadding(0, 0, 0, RealSizes.d5)
        // textView2 is placed with below(1), so this id must match that call and stay unique among
        // this view's children.
        id = 1
    }
    var textView2 = TextView(context).apply { // используем для отображения сообщения
        PaintsSessia.SetBlack(this, 12)
        minimumHeight = RealSizes.d210
        setPadding(0, 0, 0, RealSizes.d5)
    }

    init {
        addView(imageLayout, LPR.create(RealSizes.d106, RealSizes.d190)
            .margins(RealSizes.d10, RealSizes.d10).get())

        addView(textView, LPR.createMW()
            .margins(RealSizes.d130, RealSizes.d10, RealSizes.d10).get())

        // This block is anchored only to the header, so the header's minimum height decides how
        // far down it starts relative to the image.
        addView(textView2, LPR.createMW()
            .margins(RealSizes.d10, 0, RealSizes.d10)
            .below(1).get())
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    @SuppressLint("SetTextI18n")
    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        // The null default, unlike the empty string used for the text fields below, lets a record
        // without a screenshot take the no-image branch.
        val base64 = data.getString(null,"screenshot")
        if (base64 != null) {
            UIScreenParseErrorHistoryDetail.LoadBase64Sync(imageLayout, base64)
            // The layout params are replaced rather than edited, so the margins set by the
            // no-image branch on an earlier call are fully overwritten.
            textView.layoutParams = LPR.createMW().margins(
                RealSizes.d130, RealSizes.d10,
                RealSizes.d10
            ).get()
            textView.minimumHeight = RealSizes.d220
        }
        // base64 does not change between the two checks, so exactly one of the two branches runs.
        if (base64 == null) {
            imageLayout.Clear()
            // A zero minimum lets the header shrink to its text, so the second block moves up when
            // there is no image.
            textView.minimumHeight = 0
            textView.layoutParams = LPR.createMW().margins(
                RealSizes.d10, RealSizes.d10,
                RealSizes.d10
            ).get()
        }
        // Missing fields fall back to an empty string, so the header keeps its three lines even
        // when some are blank.
        textView.setText("${data.getString("", "ua")}\n${data.getString("", "memberId")}\n${data.getString("", "time")}")
        textView2.setText("${data.getString("", "stacktrace")}\n\n${data.getString("", "text")}\n\n${data.getString("", "log")}")
    }
}
