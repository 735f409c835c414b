/*
 * Shows one payout card row. In normal mode it has a delete button. In bottom mode it is a
 * spinner-style header with a dropdown arrow. setData fills the name, colour, divider, delete
 * visibility and alpha from a dynamic item. A negative id marks a row that can't be deleted and
 * uses the accent colour. Tapping delete sends ActionDelete up through performAction, and the row
 * height is always fixed to the spinner height.
 */
package com.session.payout.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.session.core.AppConst
import com.session.core.R
import com.session.core.extensions.click
import com.session.core.extensions.gone
import com.session.core.extensions.performAction
import com.session.core.extensions.visible
import com.session.core.utils.PaintsSessia
import com.garraria.RealSizes
import com.garraria.shorts.LPR
import com.garraria.ui.ImageLayout
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

@SuppressLint("ViewConstructor")
class UIItemPayoutCard @JvmOverloads constructor(context: Context, isBottom: Boolean = false) :
    BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {

    companion object {
        /**
         * This is the action key that the delete tap sends. Listeners match on this string.
         */
        const val ActionDelete = "UIItemPayoutCardActionDelete"
    }

    private var cardId: Int? = null

    private val nameText = TextView(context).apply {
        id = 0
    }

    @SuppressLint("ResourceType")
    private val arrowImage = ImageLayout(context).apply {
        id = 2
        is_clear_on_detach = false
        setOpaque(false)
        Set(R.drawable.ic_spinner_arrow_gray, false)
    }

    private val deleteImage = ImageLayout(context).apply {
        Set(R.drawable.ic_close_black_24dp, false)
        setPadding(RealSizes.d11, 0, RealSizes.d11, 0)
        click {
            this@UIItemPayoutCard.performAction(ActionDelete)
        }
    }

    private val lineView = View(context).apply { setBackgroundColor(Color.LTGRAY) }

    init {
        // Each mode attaches only one of arrowImage and deleteImage. The other view is never added
        // to this layout.
        if (isBottom) {
            addView(nameText, LPR.createWrap().bottom().margins(0, 0, 0, RealSizes.d7).get())
            addView(lineView, LPR.create(RealSizes.d1).bottom().margins(RealSizes.d4, 0, RealSizes.d4, 0).get())
            addView(arrowImage, LPR.create(AppConst.SizeSpinnerArrow, AppConst.SizeSpinnerArrow).bottom().right()
                .margins(0, 0, 0, RealSizes.d9).get())
        } else {
            addView(nameText, LPR.createWrap().centerV().marginLeft(RealSizes.d20).get())
            addView(lineView, LPR.create(RealSizes.d1).bottom().margins(RealSizes.d20, 0, RealSizes.d20, 0).get())
            addView(deleteImage, LPR.create(RealSizes.d40, RealSizes.d40).right().centerV().margins(0, 0, 0, RealSizes.d9).get())
        }
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        nameText.text = data.getString("", "name")
        cardId = data.getInteger(0, "id")
        // A missing id reads as 0, so it counts as non-negative and the text is black. An id of -1
        // uses the accent colour.
        if ((cardId ?: 0) < 0)
            PaintsSessia.SetAccent(nameText, 16)
        else
            PaintsSessia.SetBlack(nameText, 16)

        // The stored integer is used directly as a View visibility constant. When it is absent the
        // divider stays INVISIBLE, so it still takes up space.
        lineView.visibility = data.getInteger(View.INVISIBLE, "lineVisibility")

        // This uses the same threshold as the colour: ids of 0 or more show delete. INVISIBLE
        // keeps the button's space, so the name layout doesn't shift.
        deleteImage.visibility = if (data.getInteger(0, "id") >= 0) View.VISIBLE else View.INVISIBLE
        // A missing alpha leaves the name fully opaque.
        nameText.alpha = data.getDouble(null, "alpha")?.toFloat() ?: 1f
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width follows the parent's spec. The height is always exactly
        // AppConst.HeightSpinner, whatever the content.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AppConst.HeightSpinner, MeasureSpec.EXACTLY))
    }

    /**
     * setData also sets deleteImage's visibility, so whichever of the two is called last decides
     * it.
     */
    fun showArrow(isArrowShown: Boolean) {
        if (isArrowShown) {
            arrowImage.visible()
            deleteImage.gone()
        } else {
            arrowImage.gone()
            deleteImage.visible()
        }
    }
}
