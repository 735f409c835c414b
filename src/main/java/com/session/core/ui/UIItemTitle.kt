/*
 * Section header row with an uppercase title and an optional edit icon pinned to the right edge,
 * both restyled from a DataItemTitle on each bind. setData(title) wraps a plain string in
 * DataItemTitle(title), so the colors, font size and padding come from whatever that object holds.
 * The edit icon shows only when editListener is set.
 */
package com.session.core.ui

import android.content.Context
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.data.DataItemTitle
import com.session.core.drawable.BitmapPaintGetterView
import com.session.core.extensions.setPaddings
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.updater.ListVisualizer
import java.util.Locale

class UIItemTitle(context: Context) : RelativeLayout(context), ListVisualizer.DataBinder<DataItemTitle> {

    private val textView = TextView(context).apply { Paints.SetText(this, "OpenSans-Bold.ttf", 13, 0xff000000.toInt()) }
    private val imageEdit = BitmapPaintGetterView(context).apply {
        setPaddings(RealSizes.d10)
        getter.setResource("R.drawable.edit_profile")
    }

    init {
        setBackgroundColor(0xfff5faff.toInt())

        addView(textView, LPR.createMW().margins(0, RealSizes.d10, RealSizes.d16, RealSizes.d10).get())
        addView(imageEdit, LPR.create(RealSizes.d40, RealSizes.d40).right().get())
    }

    fun setData(title: String) = setData(0, DataItemTitle(title))

    override fun setData(position: Int, data: DataItemTitle) {
        // Replaces the background color set in init.
        setBackgroundColor(data.color)

        Paints.SetText(textView, "OpenSans-Bold.ttf", data.fontSize, data.fontcolor)
        textView.text = data.title.toUpperCase(Locale.ROOT)
        // A right padding of d40 matches the icon's width so that long titles stop short of it.
        // With no listener, the text can use the full width.
        textView.setPadding(data.leftPad, 0, if (data.editListener == null) 0 else RealSizes.d40, 0)

        if (data.editListener == null) {
            // With no listener the icon is hidden and made non-clickable. The VISIBLE branch
            // restores both, because setOnClickListener also makes a view clickable.
            imageEdit.isClickable = false
            imageEdit.visibility = RelativeLayout.GONE
        } else {
            imageEdit.visibility = RelativeLayout.VISIBLE
            imageEdit.setOnClickListener(data.editListener)
        }
    }

}
