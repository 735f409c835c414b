/*
 * Shows a small centred spinner as a list row of fixed height d14, inside which a d12 view draws
 * the spinner. setData ignores its data, so every instance looks the same.
 */
package com.session.rating_sessia.ui

import android.content.Context
import android.view.View
import com.session.core.extensions.getMeasureSpec
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.ui.SpinnerDrawable
import com.garraria.updater.BaseViewItem

class UIItemRatingTypeSumProgress(context: Context) : BaseViewItem<DataItemRatingTypeSumProgress>(context) { init {
    setWillNotDraw(false)

    val spn = View(context)
    SpinnerDrawable.Set(spn, -10404866, RealSizes.d2)
    addView(spn, LPR.create(RealSizes.d12, RealSizes.d12).center().get())
}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, RealSizes.d14.getMeasureSpec())
    }

    override fun setData(data: DataItemRatingTypeSumProgress) { }

}
