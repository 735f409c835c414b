/*
 * Draws one option row in a list. setData takes a DataItemOption and shows its text, and the
 * presence of its listener decides whether the arrow is visible and the row reacts to clicks. The
 * init block builds the children once: a text on the left and an arrow image on the right.
 * onMeasure fixes the row height.
 */
package com.session.core.interfaces

import android.content.Context
import android.graphics.Color
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.R
import com.garraria.Paints
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.ui.ImageLayout
import com.garraria.updater.ListVisualizer

/**
 * Option row: a text with an arrow that is shown only when the option is clickable.
 */
class UIItemOption(context: Context) : RelativeLayout(context), ListVisualizer.DataBinder<DataItemOption> {
    private var text: TextView
    private var imageLayout: ImageLayout
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Ignores the parent's height spec and forces the height to exactly RealSizes.d54, while
        // the width follows the parent's spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(RealSizes.d54, MeasureSpec.EXACTLY))
    }

    override fun setData(position: Int, data: DataItemOption) {
        text.text = data.text
        if (data.listener != null) {
            imageLayout.setVisibility(VISIBLE)
            // setOnClickListener also makes the view clickable again, which undoes an isClickable
            // = false set by an earlier setData call.
            setOnClickListener(data.listener)
        } else {
            // INVISIBLE rather than GONE keeps the arrow's space in the layout.
            imageLayout.setVisibility(INVISIBLE)
            isClickable = false
        }
    }

    init {
        text = TextView(context)
        setBackgroundColor(Color.WHITE)
        Paints.SetText(text, "OpenSans-Regular.ttf", 15, Color.BLACK)
        addView(text, LPR.createWrap().centerV().margins(RealSizes.d16).get())
        imageLayout = ImageLayout(getContext())
        imageLayout.is_clear_on_detach = false
        imageLayout.setOpaque(false)
        // The arrow drawable is set only once here; setData changes only its visibility.
        imageLayout.Set(R.drawable.ic_spinner_arrow_gray, false)
        addView(imageLayout)
        // Makes the arrow a d20 square, centred vertically and placed at the right edge with a d8
        // margin.
        imageLayout.getLPR().width(RealSizes.d20).height(RealSizes.d20).centerV().right().marginRight(RealSizes.d8).commit()
    }
}
